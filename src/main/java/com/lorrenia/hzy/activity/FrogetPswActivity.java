/*
 * Runs the password-reset screen: the user asks for an SMS verification code by phone number, then
 * submits the new password together with that code. Asking for a code starts a 60-second countdown
 * on the code button through a Handler and a Runnable. The countdown shares two fields, isStop and
 * mCountDownTime, with the request callback, which sets isStop to end the countdown early.
 * Submitting checks every field in a fixed order, sends the account, the encrypted password, the
 * code and the JPush registration ID, and closes the screen on success. onDestroy removes any
 * pending tick.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.dialog.AAShowDialog;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Tool;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils ContentView and ViewInject annotations bind this layout and the view fields below by
 * resource id.
 */
@ContentView(R.layout.activity_froget_psw)
public class FrogetPswActivity extends BaseFragmentActivity{
    @ViewInject(R.id.logo_iv)
    ImageView logo_iv;
    @ViewInject(R.id.phone_et)
    EditText phone_et;
    @ViewInject(R.id.register_btn)
    Button register_btn;
    @ViewInject(R.id.psw_et)
    EditText psw_et;
    @ViewInject(R.id.psw_sure_et)
    EditText psw_sure_et;
    @ViewInject(R.id.get_code_tv)
    TextView get_code_tv;
    @ViewInject(R.id.code_et)
    EditText code_et;

    /**
     * Length of the countdown in seconds; also the value the counter is reset to whenever a
     * countdown ends.
     */
    private static final int NUMBER = 60;
    /**
     * Set false when a code request starts and true when the server answers ret "0"; the runnable
     * reads it on each tick to end the countdown early.
     */
    private boolean isStop;
    /**
     * Seconds left in the countdown; the runnable decrements it before showing it, so the first
     * label shown is "(59)".
     */
    private int mCountDownTime = NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("找回密码");
        // Logo size comes from screen width: for a 1080px screen at density 3, 60dp is 180px, so
        // logoWith is (1080-180)/3 = 300 and logoHeight is 300+60 = 360. LayoutParams takes the
        // width first, so the 360 value becomes the width.
        double logoWith = (mScreenWith-AAMethod.dip2px(myActivity,60))/3.0;
        double logoHeight = logoWith+AAMethod.dip2px(myActivity,20);
        LinearLayout.LayoutParams logolp = new LinearLayout.LayoutParams((int)logoHeight,(int)logoWith);
        logo_iv.setLayoutParams(logolp);
        // Each field's left compound drawable is resized from padding2 to padding1; this expects
        // every one of these EditTexts to have a left drawable in the layout.
        phone_et.getCompoundDrawables()[0].setBounds(getResources().getDimensionPixelSize(R.dimen.padding2),getResources().getDimensionPixelSize(R.dimen.padding2),
                getResources().getDimensionPixelSize(R.dimen.padding1),getResources().getDimensionPixelSize(R.dimen.padding1));
        psw_et.getCompoundDrawables()[0].setBounds(getResources().getDimensionPixelSize(R.dimen.padding2),getResources().getDimensionPixelSize(R.dimen.padding2),
                getResources().getDimensionPixelSize(R.dimen.padding1),getResources().getDimensionPixelSize(R.dimen.padding1));
        psw_sure_et.getCompoundDrawables()[0].setBounds(getResources().getDimensionPixelSize(R.dimen.padding2),getResources().getDimensionPixelSize(R.dimen.padding2),
                getResources().getDimensionPixelSize(R.dimen.padding1),getResources().getDimensionPixelSize(R.dimen.padding1));
        code_et.getCompoundDrawables()[0].setBounds(getResources().getDimensionPixelSize(R.dimen.padding2),getResources().getDimensionPixelSize(R.dimen.padding2),
                getResources().getDimensionPixelSize(R.dimen.padding1),getResources().getDimensionPixelSize(R.dimen.padding1));
    }



    /**
     * xUtils sends clicks on the code button and the submit button here; super.onClick runs the
     * base activity's click handling first.
     */
    @Event(value = {R.id.get_code_tv,R.id.register_btn},type = View.OnClickListener.class)
    private void getEvent(View v){
        super.onClick(v);
        switch (v.getId()){
            case R.id.get_code_tv://获取验证码
                getCodeHttpData();
                break;
            case R.id.register_btn:
                getRegisterHttpData();
                break;
        }
    }

    public void getCodeHttpData(){
        noReq = false;
        // Cleared so that a success from an earlier request cannot stop this new countdown on its
        // first tick.
        isStop = false;
        String account = phone_et.getText().toString();
        String  psw = psw_et.getText().toString().trim();
        String  surepsw = psw_sure_et.getText().toString().trim();


        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if(!Tool.isMobileNO(account)){
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
        }else {
            // The countdown starts as soon as the phone number passes validation, before any
            // reply; only a ret of "0" ends it early.
            mCcountDownHandler.post(countDownRunnable);
            JSONObject ob = new JSONObject();
            try {
                ob.put("type","2");
                ob.put("phone", account);
            } catch (JSONException e) {

            }
            Ahttp httpRequest = new Ahttp(myActivity, Contants.GET_CODE,ob.toString(), "");
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    // A ret of "0" shows the server message in an alert and sets isStop, so the
                    // next tick puts the button label back and makes it clickable.
                    if (aresult.ret.equals("0")) {
                        isStop = true;
                        AAShowDialog.showAlert(true, myActivity, aresult.msg);
                    }
                }
            });
        }
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so nothing is sent until the
     * phone, code, length, format and match checks all pass.
     */
    public void getRegisterHttpData(){
        String account = phone_et.getText().toString();
        String code = code_et.getText().toString();
        String  psw = psw_et.getText().toString().trim();
        String  surepsw = psw_sure_et.getText().toString().trim();


        if (TextUtils.isEmpty(account)) {
            Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if(!Tool.isMobileNO(account)){
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
        }else if(TextUtils.isEmpty(psw)) {
            Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        }else if(psw.length()<6) {
            Toast.makeText(getApplicationContext(), "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
        }else if(!Tool.passwordFormat(psw)){
            Toast.makeText(getApplicationContext(), "密码是6-20位字母、数字、特殊符号", Toast.LENGTH_SHORT).show();
        }else if(!psw.equals(surepsw)) {
            Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        }else{
            {
                JSONObject ob = new JSONObject();
                try {
                    ob.put("account", account);
                    // The password goes through Tool.Encrypt before sending; clientId is this
                    // device's JPush registration ID.
                    ob.put("password",Tool.Encrypt(psw));
                    ob.put("checkCode",code);
                    ob.put("clientId", JPushInterface.getRegistrationID(getApplicationContext()));
                } catch (JSONException e) {

                }
                Ahttp httpRequest = new Ahttp(myActivity, Contants.FORGET_PSW,ob.toString(), "");
                httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                    @Override
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        // Shows a success toast and closes the screen only when the callback has
                        // not flagged an error.
                        if (!isError) {
                            AAToast.toastShow(myActivity,"密码设置成功");
                            animFinish();
                        }
                    }
                });
            }
        }
    }





    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, the
     * main thread, and its posts may touch views.
     */
    Handler mCcountDownHandler = new Handler();
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick either stops early or counts down. For example, the first tick goes 60 to
            // 59, shows "(59)", and reposts after 1000 ms. The tick that reaches 0 restores the
            // label and resets the counter to 60.
            if (isStop) {
                get_code_tv.setText("获取验证码");
                get_code_tv.setClickable(true);
                mCountDownTime = NUMBER;
            } else {
                mCountDownTime--;
                if (mCountDownTime > 0) {
                    get_code_tv.setText("(" + String.valueOf(mCountDownTime) + ")");
                    get_code_tv.setClickable(false);
                    mCcountDownHandler.postDelayed(this, 1000);
                } else {
                    get_code_tv.setText("获取验证码");
                    get_code_tv.setClickable(true);
                    mCountDownTime = NUMBER;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Dropping the pending tick keeps the runnable from touching views after the activity is
        // destroyed.
        mCcountDownHandler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }

}
