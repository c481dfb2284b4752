/*
 * Shows a bottom-sheet dialog that lists quantity tiers and their unit prices from a step-price
 * JSON, one TextView per tier. The host calls initStepPrice before the dialog is shown, because
 * onCreateDialog builds the window and then immediately fills the rows from that string through
 * initView. Cancel only dismisses the dialog and reports nothing back.
 */
package com.lorrenia.hzy.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 阶梯价格对话框。stepPrice 为 SKU 的阶梯价 JSON，如 {"1-9":"9.9","10-":"8"}：
 * "a-b" 表示 a 到 b 件，"a" 或 "a-" 表示 a 件及以上（与规格弹窗、CustomMade_Order_Activity 的取价一致）
 */
public class Step_Price_Dialog_Fragment extends DialogFragment {

    private String stepPrice;

    /**
     * Must run before the dialog is created, since onCreateDialog parses this string right away to
     * build the rows.
     */
    public void initStepPrice(String stepPrice) {
        this.stepPrice = stepPrice;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // A transparent window background lets the layout's own background show, not the dialog
        // frame's.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_step_price_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Pins the window to the bottom edge at full screen width, so it opens as a bottom sheet.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        // The decor view already holds the inflated layout here, so initView can find its child
        // views.
        initView(window.getDecorView());
        return dialog;
    }

    private void initView(View view) {
        LinearLayout ll_step_price = (LinearLayout) view.findViewById(R.id.ll_step_price);
        // Parsing into a LinkedHashMap keeps the JSON key order, so the tiers appear in the order
        // they were written.
        LinkedHashMap<String, Object> map = AACom.getGson().fromJson(stepPrice, LinkedHashMap.class);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.split drops trailing empty parts, so "1-9" gives ["1","9"] and reads "1-9件",
            // while "10-" gives only ["10"] and reads "10件及以上".
            String[] counts = entry.getKey().split("-");
            String num = counts.length == 2 ? counts[0] + "-" + counts[1] + "件" : counts[0] + "件及以上";
            TextView tv = new TextView(getActivity());
            tv.setPadding(0, AAMethod.dip2px(getActivity(), 8), 0, AAMethod.dip2px(getActivity(), 8));
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setTextSize(14);
            tv.setText(num + "：￥" + AAMethod.get2price(String.valueOf(entry.getValue())) + "/件");
            ll_step_price.addView(tv);
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
