package com.lorrenia.hzy.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * findViewById 的简写
 */
public class AAViewCom {

    public static TextView getTv(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    public static ImageView getIv(View view, int id) {
        return (ImageView) view.findViewById(id);
    }

    public static Button getBtn(View view, int id) {
        return (Button) view.findViewById(id);
    }

    public static EditText getEt(View view, int id) {
        return (EditText) view.findViewById(id);
    }

    public static LinearLayout getLine(View view, int id) {
        return (LinearLayout) view.findViewById(id);
    }

    public static TextView getTv(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }

    public static ImageView getIv(Activity activity, int id) {
        return (ImageView) activity.findViewById(id);
    }

    public static Button getBtn(Activity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    public static EditText getEt(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    public static View getView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static RelativeLayout getRela(Activity activity, int id) {
        return (RelativeLayout) activity.findViewById(id);
    }
}
