package com.lorrenia.hzy.dialog;

import android.content.Context;

/**
 * Yes / no prompt whose positive button sits on the left; callers put the dismiss action there
 * and the real action in the negative button on the right.
 */
public class ZZMyAlertDialog extends AAMyAlertDialog {

    public ZZMyAlertDialog(Context context) {
        super(context, true);
    }
}
