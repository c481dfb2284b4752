/*
 * Builds a two-button platform AlertDialog. Only 确定 calls reqZb on the host activity, and either
 * button closes the dialog.
 */
package com.lorrenia.hzy.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lorrenia.hzy.activity.CustomMade_Product_Show_New_Demand_Activity;

/**
 * 中标确认对话框：确定后由宿主作品详情页设置当前作品中标
 */
public class New_Demand_Zb_Fragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("确定选择该作品中标吗？");
        // A null listener still closes the dialog and does nothing else.
        builder.setNegativeButton("取消", null);
        // The host must be CustomMade_Product_Show_New_Demand_Activity, or the cast fails when 确定
        // is tapped.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((CustomMade_Product_Show_New_Demand_Activity) getActivity()).reqZb();
            }
        });
        return builder.create();
    }
}
