package com.lorrenia.hzy.dialog;

import android.content.Context;

/**
 * The ZZMyAlertDialog prompt as MainActivity shows it to invite an uncertified user to certify.
 */
public class ZZMyYYAlertDialog extends ZZMyAlertDialog {

    public ZZMyYYAlertDialog(Context context) {
        super(context);
    }
}
