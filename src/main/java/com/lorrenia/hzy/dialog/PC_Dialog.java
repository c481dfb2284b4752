/*
 * Wraps an AAMyAlertDialog in a DialogFragment so the fragment manager shows it. The message puts
 * Contants.HOST on its own line, and the single button closes the fragment.
 */
package com.lorrenia.hzy.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.lorrenia.hzy.utils.Contants;

/**
 * 电脑投标说明：告诉设计师在电脑浏览器打开网站并登录后投标
 */
public class PC_Dialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AAMyAlertDialog dialog = new AAMyAlertDialog(getActivity());
        dialog.setTitle("电脑投标");
        dialog.setMessage("请在电脑浏览器中打开\n" + Contants.HOST + "\n用本账号登录后，在该需求详情页上传设计稿投标");
        dialog.setPositiveButton("知道了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the fragment's dismiss, so the fragment is removed along with its
                // dialog.
                dismiss();
            }
        });
        return dialog;
    }
}
