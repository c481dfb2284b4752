/*
 * Bottom dialog with two wheel pickers: a fixed list of three roles and a list of design classes
 * fetched from the server. onCreateDialog builds the role entries, places the window at the bottom
 * at full width and starts getHttpData. The wheels are built only when that request succeeds, by
 * initView on the dialog's decor view. Picking role index 1 fills the second wheel with the
 * fetched classes. Selections are kept in roelBean and classifyBean, and both buttons only dismiss
 * the dialog.
 */
package com.lorrenia.hzy.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.AddressBean;
import com.lorrenia.hzy.bean.DesignClassBean;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.widget.wheel.LoopView;
import com.lorrenia.hzy.widget.wheel.OnItemSelectedListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditAuthFragment extends DialogFragment implements View.OnClickListener {

    private RelativeLayout layoutOne;
    private RelativeLayout layoutTwo;
    private LoopView loopViewOne;
    private LoopView loopViewTwo;
    private RelativeLayout.LayoutParams lps;
    private TextView sureTv;
    private TextView cancelTv;
    /**
     * Role picked on the first wheel; null until the wheel reports a selection.
     */
    private AddressBean roelBean;
    /**
     * Class picked on the second wheel; set only by the listener attached once role index 1 is
     * chosen.
     */
    private AddressBean classifyBean;
    /**
     * Filled by getHttpData, which appends to it, so each successful call adds its items to those
     * already present.
     */
    private ArrayList<AddressBean> classifyList = new ArrayList<AddressBean>();
    /**
     * AddressBean is used as a plain id/name pair here: area_id holds the role id and area_name
     * its label.
     */
    private ArrayList<AddressBean> roleList;
    /**
     * Kept so the request callback can reach the dialog's decor view after onCreateDialog has
     * returned.
     */
    private Dialog dialog;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order matters: setRole treats index 1 (id "1") differently, so inserting an entry
        // before it would shift that behaviour.
        roleList = new ArrayList<AddressBean>();
        AddressBean addressBean1 = new AddressBean();
        addressBean1.setArea_name("普通用户");
        addressBean1.setArea_id("3");
        roleList.add(addressBean1);
        AddressBean addressBean2 = new AddressBean();
        addressBean2.setArea_name("设计师");
        addressBean2.setArea_id("1");
        roleList.add(addressBean2);
        AddressBean addressBean3 = new AddressBean();
        addressBean3.setArea_name("企业用户");
        addressBean3.setArea_id("2");
        roleList.add(addressBean3);
        dialog = new Dialog(getActivity(),
                R.style.BottomDialog);
        // A transparent background lets the layout's own background and shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.edit_auth_dialog);
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;   //此处可以设置dialog显示的位置
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;  //宽度
        window.setAttributes(lp);
        // The request is sent before the dialog is shown; until it returns, the dialog has no
        // wheels.
        getHttpData();
        return dialog;
    }

    private void initView(View view) {
        // The same layout params are shared by both wheels, which fill the placeholder width.
        lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutOne = (RelativeLayout) view.findViewById(R.id.rel_rz_left);
        layoutTwo = (RelativeLayout) view.findViewById(R.id.rel_rz_right);
        sureTv = (TextView) view.findViewById(R.id.tv_sure);
        sureTv.setOnClickListener(this);
        cancelTv = (TextView) view.findViewById(R.id.tv_cancel);
        cancelTv.setOnClickListener(this);
        loopViewOne = new LoopView(getActivity());
        loopViewTwo = new LoopView(getActivity());
        // The listener and items are set on the first wheel before it is added to the layout.
        setRole();
        layoutOne.addView(loopViewOne, lps);
        layoutTwo.addView(loopViewTwo, lps);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                dismiss();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    public void setRole() {

        loopViewOne.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 1 is the designer entry. Choosing it fills the second wheel with the
                // classes and records it in roelBean.
                if (index == 1) {
                    roelBean = roleList.get(index);
                    // The second wheel is filled only when index 1 is chosen; other roles leave it
                    // as it was.
                    loopViewTwo.setItems(classifyList);
                    loopViewTwo.setInitPosition(0);
                    loopViewTwo.setListener(new OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            classifyBean = classifyList.get(index);
                        }
                    });
                } else {
                    roelBean = roleList.get(index);
                }
            }
        });

        loopViewOne.setItems(roleList);
        loopViewOne.setInitPosition(0);
        loopViewOne.setInitPosition(0);
        loopViewOne.setTextSize(13f);
        loopViewOne.setNotLoop();
    }

    public void getHttpData() {
        JSONObject ob = new JSONObject();
        // An empty JSON body with an empty token; the class list does not depend on the user.
        Ahttp httpRequest = new Ahttp(getActivity(), Contants.DESIGN_CLASS, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(getActivity(), httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo);
                        JSONArray jsonArray = (JSONArray) obj.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each class is turned into an AddressBean, so the second wheel gets
                            // the same item type as the role wheel.
                            DesignClassBean bean = new Gson().fromJson(jsonObject.toString(), DesignClassBean.class);
                            AddressBean addressBean = new AddressBean();
                            addressBean.setArea_id(String.valueOf(bean.getId()));
                            addressBean.setArea_name(bean.getClass_name());
                            classifyList.add(addressBean);
                        }
                        // If the fragment is no longer attached, the list is kept but no views are
                        // built.
                        if (getActivity() == null) {
                            return;
                        }
                        // The decor view contains the content set from edit_auth_dialog, so
                        // findViewById can reach the placeholders and buttons.
                        initView(dialog.getWindow().getDecorView());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }
}
