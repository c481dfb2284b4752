/*
 * Adds an electronic coupon. The title action checks that the code and password fields are filled,
 * then posts userId, sn and pwd to the coupon add endpoint. On success it shows a toast, sets
 * RESULT_OK and closes; the title back also closes the screen.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 添加电子券页面
 */
@ContentView(R.layout.activity_add_electric)
public class AddElectricActivity extends BaseFragmentActivity {
    @ViewInject(R.id.license_et)
    EditText license_et;
    @ViewInject(R.id.ID_et)
    EditText ID_et;
    @ViewInject(R.id.submit_tv)
    TextView submit_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("添加电子券");
        TextView submitTv = mTitleBar.getAction();
        submitTv.setText("完成");
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkHaveEditEmpty(new Integer[]{R.id.code_et, R.id.psw_et})) {//检测是否有控件没有填写内容
                    // The body uses the logged-in user's id, the serial number from code_et and
                    // the password from psw_et.
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("userId", SpUtils.getUserInfo(myActivity).getId());//登录用户id
                        obj.put("sn", getStrFrEdit(R.id.code_et));//序列号
                        obj.put("pwd", getStrFrEdit(R.id.psw_et));//密码
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // An empty string is passed as the token; the user is named by the userId
                    // field in the body.
                    Ahttp httpRequest = new Ahttp(myActivity,
                            ConInterface.Mine_Electronic_Coupon_Add,obj.toString(), "");
                    httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            // isError is set by the base callback; the screen closes only when the
                            // request did not fail.
                            if (!isError) {
                                AAToast.toastShow(myActivity,"添加成功");
                                setResult(RESULT_OK);
                                animFinish();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * xUtils binds clicks on both views, but only app_title_back has a case, so a tap on submit_tv
     * reaches only the base onClick.
     */
    @Event(type = View.OnClickListener.class, value = {
            R.id.app_title_back, R.id.submit_tv})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.app_title_back:
                animFinish();
                break;
        }
    }
}
