/*
 * Builds its three children in code: a 48 dp back icon on the left, an action text on the right
 * and a single-line centred title. The title is centred in the whole bar, not between the
 * siblings, and 64 dp side margins keep it clear of the back button. By default a back click
 * closes the Activity found by unwrapping the view's context. Pages can replace that listener or
 * restyle the children through the getters.
 */
package com.lorrenia.hzy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BaseFragmentActivity;

/**
 * 标题栏：左边返回(app_title_back)，中间标题(app_title_text)，右边操作(app_title_action)，子控件在代码中创建
 */
public class AppTitleBar extends RelativeLayout {

    private ImageView back;
    private TextView title;
    private TextView action;

    public AppTitleBar(Context context) {
        this(context, null);
    }

    public AppTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pixels per dp; at density 2, 48 dp becomes 96 px.
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setMinimumHeight(Math.round(48 * dp));
        // A background given in XML is kept; the colour resource is only the fallback.
        if (getBackground() == null) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.top_title_bar_bg));
        }

        back = new ImageView(context);
        // The ids let pages find the children with findViewById.
        back.setId(R.id.app_title_back);
        back.setImageResource(R.drawable.top_title_bar_back);
        back.setScaleType(ImageView.ScaleType.CENTER);
        LayoutParams lp = new LayoutParams(Math.round(48 * dp), LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(back, lp);
        // 默认返回关闭所在页面，页面可以换成自己的监听
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // A BaseFragmentActivity closes through its animFinish; other activities use
                // finish(). When no Activity is found, the click does nothing.
                if (activity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) activity).animFinish();
                } else if (activity != null) {
                    activity.finish();
                }
            }
        });

        action = new TextView(context);
        action.setId(R.id.app_title_action);
        action.setGravity(Gravity.CENTER);
        action.setPadding(Math.round(12 * dp), 0, Math.round(12 * dp), 0);
        action.setCompoundDrawablePadding(Math.round(4 * dp));
        action.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        action.setTextColor(ContextCompat.getColor(context, R.color.black_main));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(action, lp);

        title = new TextView(context);
        title.setId(R.id.app_title_text);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(ContextCompat.getColor(context, R.color.black_main));
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        lp.leftMargin = Math.round(64 * dp);
        lp.rightMargin = Math.round(64 * dp);
        addView(title, lp);
    }

    private Activity getActivity() {
        Context c = getContext();
        // Unwraps nested ContextWrappers until an Activity appears. Returns null when the chain
        // ends at a context that is neither.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public TextView getTitle() {
        return title;
    }

    public View getBack() {
        return back;
    }

    public TextView getAction() {
        return action;
    }

    /** 整个标题栏（用来改背景色） */
    public View getBarRelativity() {
        // Returns the bar itself, since the bar is the RelativeLayout.
        return this;
    }
}
