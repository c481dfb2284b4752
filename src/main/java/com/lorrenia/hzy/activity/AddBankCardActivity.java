/*
 * Collects a payout account number, an Alipay account by default or a bank card number after
 * switching panels, and returns it to the caller. The flag field tracks which panel is showing: it
 * decides which field confirm reads and whether back returns to the first panel or leaves the
 * screen. Confirm rejects an empty entry and otherwise finishes with RESULT_OK and the number in
 * the "no" extra.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.widget.AppTitleBar;

public class AddBankCardActivity extends BaseFragmentActivity implements View.OnClickListener {

    private AppTitleBar mAppTitleBar;
    private TextView mAddBank;
    private LinearLayout mLinerOne;
    private LinearLayout mLinerTwo;
    private EditText mBankNo;
    private TextView mAddBankNo;
    private TextView mTvSure;
    private EditText mAliPayNo;

    /**
     * True while the bank-card panel (mLinerTwo) is visible.
     */
    private boolean flag = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_bank_card);

        initView();

    }

    private void initView() {
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);

        mAddBank = (TextView) findViewById(R.id.add_bank);
        mAliPayNo = (EditText) findViewById(R.id.et_zfb_account);

        mBankNo = (EditText) findViewById(R.id.et_bank_no);
        mLinerOne = (LinearLayout) findViewById(R.id.liner_one);
        mLinerTwo = (LinearLayout) findViewById(R.id.liner_two);
        // This is the same add_bank view as mAddBank, and only this reference gets the click
        // listener.
        mAddBankNo = (TextView) findViewById(R.id.add_bank);

        mAddBankNo.setOnClickListener(this);

        mTvSure = (TextView) findViewById(R.id.tv_sure);
        mTvSure.setOnClickListener(this);


        mAppTitleBar.setTitle("收款方式");
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back mirrors the hardware back key: from the bank panel it returns to
                // the first panel, otherwise it closes.
                if (flag) {
                    flag = false;
                    mLinerOne.setVisibility(View.VISIBLE);
                    mLinerTwo.setVisibility(View.GONE);
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When only the panels switch, super is not called, so the default back handling
                // is skipped and consume stays false.
                if (flag) {
                    flag = false;
                    mLinerOne.setVisibility(View.VISIBLE);
                    mLinerTwo.setVisibility(View.GONE);
                } else {
                    consume = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                consume = super.onKeyDown(keyCode, event);
                break;
        }
        return consume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bank:
                flag = true;
                mLinerOne.setVisibility(View.GONE);
                mLinerTwo.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_sure:
                String no;
                // The field to read is chosen by the visible panel. The empty check does not trim,
                // so an entry of only spaces is accepted.
                if (flag) {
                    no = mBankNo.getText().toString();
                } else {
                    no = mAliPayNo.getText().toString();
                }
                if (TextUtils.isEmpty(no)) {
                    AAToast.toastShow(this, flag ? "请输入银行卡号" : "请输入支付宝账号");
                    return;
                }
                // The caller reads the entered account from the "no" extra.
                Intent i = new Intent();
                i.putExtra("no", no);
                setResult(RESULT_OK, i);
                animFinish();
                break;
        }
    }
}
