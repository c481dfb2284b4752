/*
 * Shows a small dropdown dialog pinned near the top-right of the screen, offering three
 * request-type filters for a demand list. onCreateDialog builds and places the window, then calls
 * initView. The click handlers push the chosen type into the Find_New_DemandFragment passed to its
 * setter, reload that list and update the label in the FindFragment passed to the other setter.
 * onStop hides the soft keyboard before the fragment stops.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewCom;

public class Choice_Demand_Dialog_Fragment extends DialogFragment {

    FindFragment findFragment;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Uses the TopDialog style; the window background is then made transparent so only the
        // layout's own drawing shows.
        Dialog dialog = new Dialog(getActivity(), R.style.TopDialog);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        dialog.getWindow().setBackgroundDrawable(dw);// 设置背景透明
        // requestWindowFeature must run before setContentView, which follows it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉自带的title
        dialog.setContentView(R.layout.fragment_choice_demand_dialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Offsets the dialog 48 dp below the top and fixes its width at 120 dp, both converted to
        // pixels by dip2px.
        lp.y = AAMethod.dip2px(getActivity(),48);
        lp.gravity = Gravity.TOP;
        lp.width = AAMethod.dip2px(getActivity(),120);
        window.setAttributes(lp);
        // Replaces the TOP gravity set above with RIGHT|TOP, so the dialog sits at the right edge,
        // 48 dp down.
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        // Views are looked up in the decor view, which already holds the content layout set above.
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }
    Find_New_DemandFragment find_new_demandFragment;

    public void setFind_new_demandFragment(Find_New_DemandFragment find_new_demandFragment) {
        this.find_new_demandFragment = find_new_demandFragment;
    }

    public void setFindFragment(FindFragment findFragment) {
        this.findFragment = findFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    TextView tv_all;
    TextView tv_dz;
    TextView tv_tb;
    private void initView(View view) {
        tv_all = AAViewCom.getTv(view, R.id.tv_all);
        tv_dz = AAViewCom.getTv(view, R.id.tv_dz);
        tv_tb = AAViewCom.getTv(view, R.id.tv_tb);

        // Both setters must be called before any tap; if they were not (for example after the
        // dialog was recreated), a tap only dismisses. Each option sets the filter (null for all),
        // resets paging to page 1, reloads and dismisses.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (find_new_demandFragment == null || findFragment == null) { dismiss(); return; }
                //全部， 0是设计招标，1是采购招标
                find_new_demandFragment.setReqType(null);
                find_new_demandFragment.adapter.nextpage = 1;
                find_new_demandFragment.reqData();
                findFragment.tv_choiced.setText("全部");
                dismiss();
            }
        });
        tv_dz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (find_new_demandFragment == null || findFragment == null) { dismiss(); return; }
                findFragment.tv_choiced.setText("设计招标");
                // Type "0" is sent for the design option and "1" for procurement, matching the
                // comment in the all handler, which sends null.
                find_new_demandFragment.setReqType("0");
                find_new_demandFragment.adapter.nextpage = 1;
                find_new_demandFragment.reqData();
                dismiss();
            }
        });
        tv_tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (find_new_demandFragment == null || findFragment == null) { dismiss(); return; }
                findFragment.tv_choiced.setText("采购招标");
                find_new_demandFragment.setReqType("1");
                find_new_demandFragment.adapter.nextpage = 1;
                find_new_demandFragment.reqData();
                dismiss();
            }
        });
    }

    @Override
    public void onStop() {
        // 关闭软键盘
        hideSoftKeyboard(getActivity());
        // super.onStop runs only after the keyboard has been hidden.
        super.onStop();
    }

    /**
     * Hides the keyboard only when the activity window's soft input mode is not
     * SOFT_INPUT_STATE_HIDDEN and a view has focus, using that view's window token.
     * HIDE_NOT_ALWAYS leaves a keyboard that was forced open. Any exception, such as one from a
     * null activity, is printed and ignored.
     */
    protected void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && activity.getCurrentFocus() != null) {
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
