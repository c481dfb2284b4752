/*
 * Shows the user's withdrawable balance and three project counts, and opens the withdrawal, detail
 * and project-list screens. initData posts the user id and token, stores the balance in mybalance
 * and fills four text views. setClick uses mybalance to gate the withdrawal screen. That screen is
 * started with request code 0, so returning RESULT_OK reloads the data.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_earning_manage)
public class Earning_Manage_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.rel_jxz)
    RelativeLayout rel_jxz;
    @ViewInject(R.id.rel_ywc)
    RelativeLayout rel_ywc;
    @ViewInject(R.id.rel_zb)
    RelativeLayout rel_zb;

    /**
     * Balance string from the last successful initData. It is null until then, and set to "0.0"
     * when the response has an empty balance.
     */
    private String mybalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView mAction = mTitleBar.getAction();
        mAction.setText("明细");
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(Earning_Manage_Txjl_Activity.class);
            }
        });
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, which the withdrawal screen is started with, triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    initData();
                    break;
            }
        }

    }

    private void initView() {
        final TextView action = mTitleBar.getAction();
        action.setText("明细");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(Earning_Manage_Txjl_Activity.class);
            }
        });
    }

    /**
     * xUtils binds the clicks of these four views to this method by id.
     */
    @Event({R.id.rel_sqtx, R.id.rel_jxz, R.id.rel_zb, R.id.rel_ywc})
    private void setClick(View view) {
        switch (view.getId()) {
            case R.id.rel_sqtx://申请提现
                try {
                    // Blocks balances under 100: "99.5" shows the toast, and the break leaves the
                    // switch so no screen opens, while "100" passes. A non-numeric string throws
                    // in parseDouble, is caught, and falls through to open the screen.
                    if (AACom.isEmpty(mybalance) || Double.parseDouble(mybalance) < 100) {
                        AAToast.toastShow(myActivity, "余额不足100");
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent myIntent = new Intent(myActivity, Earning_Manage_Txsq_Activity.class);
                // The balance string is passed on to the withdrawal screen as mybalance.
                myIntent.putExtra("mybalance", mybalance);
                animStartActivityForResult(myIntent, 0);
                break;
            case R.id.rel_jxz:
                // The three project cards open the same screen and differ only in the bundleData
                // label.
                Intent intent = new Intent(myActivity, PM_Item_Activity.class);
                intent.putExtra("bundleData", "进行中");
                animStartActivity(intent);
                break;
            case R.id.rel_zb:
                intent = new Intent(myActivity, PM_Item_Activity.class);
                intent.putExtra("bundleData", "中标");
                animStartActivity(intent);
                break;
            case R.id.rel_ywc:
                intent = new Intent(myActivity, PM_Item_Activity.class);
                intent.putExtra("bundleData", "已完成");
                animStartActivity(intent);
                break;
        }
    }

    public void initData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SpUtils.getUserInfo(myActivity).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.RevenueManagementIndex, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    // Parses the data field of the base callback, not the raw res string.
                    Earning_Detail detail = AACom.getGson().fromJson(data, Earning_Detail.class);
                    mybalance = detail.balance;
                    if (AACom.isEmpty(mybalance)) {
                        mybalance = "0.0";
                    }
                    // tv_csum shows asum under the in-progress label, tv_asum shows bsum under the
                    // won label, and tv_bsum shows csum under the finished label.
                    setStrToTv(R.id.tv_balance, "￥" + AAMethod.get2price(mybalance));
                    setStrToTv(R.id.tv_csum, "进行中\t(" + detail.asum + ")");
                    setStrToTv(R.id.tv_asum, "中标\t(" + detail.bsum + ")");
                    setStrToTv(R.id.tv_bsum, "已完成\t(" + detail.csum + ")");
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        });
    }

    /**
     * Gson target for the response data: the balance as a string, plus three counts shown in order
     * on the in-progress, won and finished labels.
     */
    public class Earning_Detail {
        public String balance;
        public int asum;
        public int bsum;
        public int csum;
    }
}
