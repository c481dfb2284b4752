/*
 * Builds a progress dialog entirely in code: a vertical, rounded, dark panel holding a hidden
 * title, a spinner and a message, on a transparent window. The two text views are kept as fields
 * so setTitle and setMsg can change them after creation, even while the dialog is showing.
 */
package com.lorrenia.hzy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAMethod;

/**
 * Small progress dialog: a spinner, an optional title and a message that can change while it is
 * shown (e.g. a download percentage).
 */
public class AALoadingDialog extends Dialog {
    private final TextView tv_title;
    private final TextView tv_msg;

    public AALoadingDialog(Context context) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = AAMethod.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Horizontal padding is twice the vertical, e.g. 16dp top and bottom and 32dp left and
        // right.
        root.setPadding(pad * 2, pad, pad * 2, pad);
        GradientDrawable bg = new GradientDrawable();
        // An alpha of 0xCC makes the panel about 80% opaque black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(AAMethod.dip2px(context, 8));
        root.setBackground(bg);

        tv_title = new TextView(context);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setTextSize(16);
        // GONE keeps the title from taking any space until setTitle makes it visible.
        tv_title.setVisibility(View.GONE);
        root.addView(tv_title);
        root.addView(new ProgressBar(context));
        tv_msg = new TextView(context);
        tv_msg.setTextColor(Color.WHITE);
        tv_msg.setTextSize(14);
        tv_msg.setText("加载中...");
        root.addView(tv_msg);

        setContentView(root);
        // A transparent window background lets only the rounded panel show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
    }

    /**
     * A String argument picks this overload over Dialog's setTitle(CharSequence); once shown, the
     * title stays visible.
     */
    public void setTitle(String title) {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
    }

    public void setMsg(String msg) {
        tv_msg.setText(msg);
    }
}
