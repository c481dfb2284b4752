/*
 * Shows a bottom-anchored, full-width dialog for confirming a withdrawal with an SMS code. Tapping
 * the code text posts countDownRunnable and sends a GET_CODE request with type 2 and the stored
 * user phone. The runnable then ticks once a second on mCcountDownHandler, sharing isStop and
 * mCountDownTime with the request callback, which can end the countdown early. The confirm button
 * passes the trimmed input to the hosting Earning_Manage_Txsq_Activity through reqData, so the
 * dialog must be shown from that activity. Pending ticks are removed in onDestroyView, and the
 * keyboard is hidden in onStop.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Earning_Manage_Txsq_Activity;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现验证对话框
 */
public class Txsq_Msg_Dialog_Fragment extends DialogFragment {

    /**
     * Set false when a code is requested, and true when the countdown ends or the request reports
     * an error; it is checked at the start of each tick.
     */
    private boolean isStop;

    private static final int NUMBER = 60;

    private int mCountDownTime = NUMBER;
    Handler mCcountDownHandler = new Handler();

    /**
     * Each tick decrements first, so starting from 60 the text shows (59), then (58) a second
     * later, down to (1). The tick that reaches 0 restores 重新获取, resets the count to 60 and sets
     * isStop. A tick that finds isStop already set by an error restores the text without
     * reposting.
     */
    Runnable countDownRunnable = new Runnable() {
        public void run() {
            if (isStop) {
                get_code_tv.setText("重新获取");
                get_code_tv.setClickable(true);
                mCountDownTime = 60;
            } else {
                mCountDownTime--;
                if (mCountDownTime > 0) {
                    get_code_tv.setText("(" + String.valueOf(mCountDownTime) + ")");
                    // The text stays unclickable while counting, so a new code request can't start
                    // in the middle of a countdown.
                    get_code_tv.setClickable(false);
                    mCcountDownHandler.postDelayed(this, 1000);
                } else {
                    get_code_tv.setText("重新获取");
                    get_code_tv.setClickable(true);
                    mCountDownTime = 60;
                    isStop = true;
                }
            }
        }
    };
    EditText phone_et;
    ImageView iv_cancle;
    Button btn_ok;
    TextView get_code_tv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_txsq_msg_dialog);
        dialog.setCanceledOnTouchOutside(false);
        //获取对话框的窗口及参数对象以修改布局设置
        final Window window = dialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗口
        window.setAttributes(lp);
        // Views are looked up in the dialog's decor view, which only holds them once
        // setContentView above has run.
        initView(dialog.getWindow().getDecorView());
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        phone_et = AAViewCom.getEt(view, R.id.phone_et);
        iv_cancle = AAViewCom.getIv(view, R.id.iv_cancle);
        btn_ok = AAViewCom.getBtn(view, R.id.btn_ok);
        get_code_tv = AAViewCom.getTv(view, R.id.get_code_tv);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server checks the code with the withdrawal itself.
                ((Earning_Manage_Txsq_Activity) getActivity()).reqData(phone_et.getText().toString().trim());
            }
        });

        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        get_code_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCodeHttpData();
            }
        });
    }

    /**
     * 发送短信
     */
    public void getCodeHttpData() {

        isStop = false;
        // The first tick runs on a later handler pass, before the request result arrives, and
        // disables the text.
        mCcountDownHandler.post(countDownRunnable);

        // 生成请求对象
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", "2");
            ob.put("phone", SpUtils.getUserInfo(getActivity()).getPhone());
        } catch (JSONException e) {
        }
        Ahttp httpRequest = new Ahttp(getActivity(), Contants.GET_CODE, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(getActivity(), httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is read after super.onSuccess has run. Setting isStop makes the next
                // scheduled tick restore 重新获取 at once.
                if (isError) {
                    isStop = true;
                }
            }
        });
    }


    @Override
    public void onStop() {
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Drops pending ticks so the runnable no longer updates get_code_tv once the view is torn
        // down.
        mCcountDownHandler.removeCallbacks(countDownRunnable);
        super.onDestroyView();
    }

    protected void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard only when the window's soft input mode isn't
            // SOFT_INPUT_STATE_HIDDEN, a view holds focus and the manager exists. Any exception is
            // printed and ignored.
            if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    && activity.getCurrentFocus() != null
                    && imm != null)
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
