package com.lorrenia.hzy.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class AAToast {

    public static void toastShow(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void toastShowLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String msg, int duration) {
        if (context != null && msg != null) {
            Toast.makeText(context, msg, duration).show();
        }
    }
}
