/*
 * Shows a message in an AAMyAlertDialog whose single positive button only dismisses it. The
 * one-argument overload leaves the back key and outside taps able to close it.
 */
package com.lorrenia.hzy.dialog;

import android.content.Context;
import android.view.View;

/**
 * One-button "确定" alerts.
 */
public class AAShowDialog {

    public static void showAlert(Context context, String msg) {
        showAlert(true, context, msg);
    }

    /**
     * @param cancelable 为 false 时只能点确定关闭
     */
    public static void showAlert(boolean cancelable, Context context, String msg) {
        // Declared final so the click listener below can dismiss this same instance.
        final AAMyAlertDialog dialog = new AAMyAlertDialog(context);
        dialog.setMessage(msg);
        if (!cancelable) {
            dialog.setMustAlert();
        }
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
