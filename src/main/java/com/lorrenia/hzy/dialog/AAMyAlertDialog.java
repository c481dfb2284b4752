/*
 * Builds the alert's view tree in code and fills it through setters. The constructor stacks a
 * hidden icon, a hidden title, the message and a row of two hidden buttons inside a white rounded
 * panel, then sizes the window. Each setter writes one view and makes it visible, so the dialog
 * shows only the parts a caller has set. The message view is never hidden. A subclass chooses the
 * button order through the protected constructor, and callers can reach btn_ok directly to restyle
 * it.
 */
package com.lorrenia.hzy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAMethod;

/**
 * Centred alert: optional icon and title, a message and up to two buttons. A button shows only
 * once its text and listener are set; its listener decides whether to dismiss.
 */
public class AAMyAlertDialog extends Dialog {
    private final ImageView iv_alert;
    private final TextView tv_title;
    private final TextView tv_msg;
    private final Button btn_cancel;
    /** 确定按钮，调用者可改它的背景和文字颜色 */
    public final Button btn_ok;

    public AAMyAlertDialog(Context context) {
        this(context, false);
    }

    /**
     * @param positiveFirst 为 true 时确定按钮在左
     */
    protected AAMyAlertDialog(Context context, boolean positiveFirst) {
        // requestWindowFeature must run before the setContentView further down, because Android
        // rejects a feature request once content has been added.
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = AAMethod.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // The 8dp corners only show because the constructor makes the window background
        // transparent at its end.
        root.setBackground(roundRect(Color.WHITE, AAMethod.dip2px(context, 8)));

        iv_alert = new ImageView(context);
        iv_alert.setVisibility(View.GONE);
        LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(AAMethod.dip2px(context, 60), AAMethod.dip2px(context, 60));
        ivLp.topMargin = pad;
        root.addView(iv_alert, ivLp);

        tv_title = new TextView(context);
        tv_title.setTextSize(17);
        tv_title.setTextColor(0xFF333333);
        tv_title.setVisibility(View.GONE);
        tv_title.setPadding(pad, pad, pad, 0);
        root.addView(tv_title);

        tv_msg = new TextView(context);
        tv_msg.setTextSize(15);
        tv_msg.setTextColor(0xFF666666);
        tv_msg.setGravity(Gravity.CENTER);
        tv_msg.setPadding(pad, pad, pad, pad);
        root.addView(tv_msg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        // The row's pad/2 padding plus each button's pad/2 side margins gives even gaps. With pad
        // at 20dp there is 20dp at each edge and 20dp between the two buttons.
        buttons.setPadding(pad / 2, 0, pad / 2, pad);
        btn_cancel = newButton(context, 0xFF666666);
        btn_ok = newButton(context, 0xFF333333);
        // Width 0 with weight 1 splits the row equally between the visible buttons. A GONE button
        // takes no space, so a lone button fills the row.
        LinearLayout.LayoutParams bLp = new LinearLayout.LayoutParams(0, AAMethod.dip2px(context, 40), 1);
        bLp.leftMargin = bLp.rightMargin = pad / 2;
        buttons.addView(positiveFirst ? btn_ok : btn_cancel, bLp);
        // The second button gets a copy of the params, so the two views do not share one
        // LayoutParams object.
        buttons.addView(positiveFirst ? btn_cancel : btn_ok, new LinearLayout.LayoutParams(bLp));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The window is four fifths of the screen width (864px on a 1080px screen) and as tall as
        // its content.
        getWindow().setLayout(AAMethod.getScreenWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private Button newButton(Context context, int textColor) {
        Button b = new Button(context);
        b.setTextSize(15);
        b.setTextColor(textColor);
        b.setBackground(roundRect(0xFFF2F2F2, AAMethod.dip2px(context, 4)));
        // Stays hidden until setPositiveButton or setNegativeButton gives it text and a listener.
        b.setVisibility(View.GONE);
        return b;
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    public void setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other setters this changes no visibility, because tv_msg is visible from the
     * start.
     */
    public void setMessage(String message) {
        tv_msg.setText(message);
    }

    /**
     * 顶部图标
     */
    public void setIvAlert(int resId) {
        iv_alert.setImageResource(resId);
        iv_alert.setVisibility(View.VISIBLE);
    }

    /**
     * 必须处理：返回键和点击外部都不能关闭
     */
    public void setMustAlert() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * The listener replaces any earlier one and is not wrapped, so a tap closes the dialog only if
     * the listener itself dismisses it.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        btn_ok.setText(text);
        btn_ok.setOnClickListener(listener);
        btn_ok.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        btn_cancel.setText(text);
        btn_cancel.setOnClickListener(listener);
        btn_cancel.setVisibility(View.VISIBLE);
    }
}
