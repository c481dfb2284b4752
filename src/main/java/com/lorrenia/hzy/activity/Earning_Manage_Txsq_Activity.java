/*
 * Collects a withdrawal request for an amount and bank details, checked against the balance passed
 * in by the caller. The submit button validates the fields and opens a confirmation dialog that is
 * kept in a field. reqData sends the request with a check code, closes that dialog on success, and
 * finishes with RESULT_OK. reqData depends on the dialog having been created by a submit click
 * first.
 */
package com.lorrenia.hzy.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.fragment.Txsq_Msg_Dialog_Fragment;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_earning_manage_txsq)
public class Earning_Manage_Txsq_Activity extends BaseFragmentActivity {

    Txsq_Msg_Dialog_Fragment fragment;

    /**
     * Parsed from the "mybalance" string extra. If the extra is missing or not a number, the
     * exception is caught and this stays 0, so any positive amount fails the balance check.
     */
    private double mybalance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.mybalance = Double.parseDouble(getIntent().getStringExtra("mybalance"));
            // The hint shows the balance formatted by AAMethod.get2price.
            AAViewCom.getEt(myActivity, R.id.et_amount).setHint("当前可提现金额" + AAMethod.get2price("" + mybalance) + "元");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initView();
    }

    private void initView() {

        TextView tv = mTitleBar.getAction();
        Drawable drawable = ContextCompat.getDrawable(myActivity, R.drawable.question);
        // setCompoundDrawables draws a drawable using its own bounds, so the icon is sized to 20dp
        // square here.
        drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
        tv.setCompoundDrawables(drawable, null, null, null);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        Button btn_submit = AAViewCom.getBtn(myActivity, R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If checkHaveEditEmpty returns true for any of the four fields, nothing more
                // happens in this handler.
                if (checkHaveEditEmpty(
                        new Integer[]{R.id.et_amount, R.id.et_bank, R.id.et_bank_account, R.id.et_bank_name}
                )) {
                } else {
                    // A lone "." (numberDecimal lets it through) is no amount.
                    if (!getStrFrEdit(R.id.et_amount).matches(".*\\d.*")) {
                        toastShow("提现金额格式错误");
                        return;
                    }
                    // Only an amount greater than the balance is rejected. With a balance of 100,
                    // typing 150 is refused and typing 100 is accepted.
                    if (Double.parseDouble(getStrFrEdit(R.id.et_amount)) > mybalance) {
                        toastShow("提现金额不能大于余额");

                        return;
                    }

                    // Stored in a field so reqData can dismiss this same dialog once the server
                    // accepts the request.
                    fragment = new Txsq_Msg_Dialog_Fragment();
                    fragment.show(getFragmentManager(), "Txsq_Msg_Dialog_Fragment");
                }
            }
        });
    }

    /**
     * Checks the fields again and posts the four values with the SMS code, which the server
     * checks. The amount is sent as typed. On success the confirmation dialog closes and
     * RESULT_OK lets the caller reload.
     */
    public void reqData(String checkCode) {

        // The same four fields are checked again before sending, and an empty one ends the call
        // without a request.
        if (checkHaveEditEmpty(
                new Integer[]{R.id.et_amount, R.id.et_bank, R.id.et_bank_account, R.id.et_bank_name}
        )) {
            return;

        }

        JSONObject json = new JSONObject();
        try {
            json.put("bank", getStrFrEdit(R.id.et_bank));
            json.put("bankAccount", getStrFrEdit(R.id.et_bank_account));
            json.put("bankName", getStrFrEdit(R.id.et_bank_name));
            json.put("amount", getStrFrEdit(R.id.et_amount));
            json.put("checkCode", checkCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.SaveUserDesignerRecord, json.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    // Relies on fragment having been set by the submit click before reqData runs.
                    fragment.dismiss();

                    setResult(RESULT_OK);
                    toastShow("提交申请成功");
                    animFinish();


                }
            }
        });


    }
}
