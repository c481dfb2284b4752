/*
 * Collects a payment method for an order and starts that payment. setData must run before the
 * dialog is created, since createView reads the amount and the activity. A tap on the pay button
 * posts the method code, order type and order number to Contants.PAY with the stored user token.
 * payType then routes the data field of the answer to goAliPay, goWxPay or goUnionPay. Each of
 * these closes the dialog with dismissAllowingStateLoss once the payment is handed off or its
 * result is shown. On the failure paths the dialog stays open.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.PayResultActivity;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays an order that already exists: shows the amount, lets the user pick Alipay, WeChat or
 * UnionPay, asks the server for the payment string (PAY) and hands it to that SDK. The Alipay
 * answer opens PayResultActivity; the UnionPay answer goes to the host's onActivityResult.
 * Call setData before show. Every close calls the OnMyDismiss listener.
 */
public class PayDialog extends DialogFragment {

    public interface OnMyDismiss {
        void toDismiss();
    }

    /**
     * The what value for messages from the Alipay thread. handleMessage ignores any other value.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Order matters: index i is payType i and gets RadioButton id i + 1.
     */
    private static final String[] PAY_NAMES = {"支付宝支付", "微信支付", "银联支付"};

    private Activity activity;
    private double amount;
    private String orderSn;
    /** 订单类型，随 PAY 请求发送；需求悬赏为 "2" */
    private String orderType = "1";
    /** 0 支付宝，1 微信，2 银联（与 PayResultActivity 的 pay_type 相同） */
    private int payType = 0;
    private OnMyDismiss myDismiss;

    /**
     * Bound to the main looper, so the Alipay result, produced on a worker thread, starts
     * PayResultActivity on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                // from is 0 for the success status and 1 for every other status.
                PayResult payResult = new PayResult((String) msg.obj);
                // 9000 为支付成功
                toPayResultActivity(TextUtils.equals(payResult.getResultStatus(), "9000") ? 0 : 1);
            }
        }
    };

    /**
     * createView formats amount, pay sends orderSn, and activity is the context for every view and
     * SDK call. If this is never called, amount stays 0 and orderSn null.
     */
    public void setData(Activity activity, double amount, String orderSn) {
        this.activity = activity;
        this.amount = amount;
        this.orderSn = orderSn;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void addMyDismiss(OnMyDismiss myDismiss) {
        this.myDismiss = myDismiss;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when setData was not called or was passed null.
        if (activity == null) {
            activity = getActivity();
        }
        // Uses the BottomDialog theme. The attributes below pin the window to the bottom edge at
        // full width.
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView());
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    private View createView() {
        int pad = AAMethod.dip2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("支付订单");
        title.setTextSize(16);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView amountTv = new TextView(activity);
        // The amount goes through String.valueOf first, so 12.5 reaches get2price as "12.5".
        amountTv.setText("¥" + AAMethod.get2price(String.valueOf(amount)));
        amountTv.setTextSize(24);
        amountTv.setTextColor(0xFFFF4A4A);
        amountTv.setGravity(Gravity.CENTER);
        amountTv.setPadding(0, pad, 0, pad);
        root.addView(amountTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RadioGroup group = new RadioGroup(activity);
        for (int i = 0; i < PAY_NAMES.length; i++) {
            RadioButton rb = new RadioButton(activity);
            // Ids start at 1 so payType 0..2 maps to ids 1..3. The listener subtracts 1, so
            // checking 微信支付 (id 2) sets payType 1.
            rb.setId(i + 1);
            rb.setText(PAY_NAMES[i]);
            rb.setTextSize(15);
            rb.setPadding(0, pad / 2, 0, pad / 2);
            group.addView(rb);
        }
        // Restores the current payType, which is 0 (Alipay) on first show.
        group.check(payType + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                payType = checkedId - 1;
            }
        });
        root.addView(group);

        Button payBtn = new Button(activity);
        payBtn.setText("确认支付");
        payBtn.setTextColor(Color.WHITE);
        payBtn.setBackgroundColor(0xFFFFB400);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AAMethod.dip2px(activity, 44));
        btnLp.topMargin = pad;
        root.addView(payBtn, btnLp);
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment's own dismiss handling finishes before the listener is
        // called.
        super.onDismiss(dialog);
        if (myDismiss != null) {
            myDismiss.toDismiss();
        }
    }

    /**
     * 向服务器取支付串，再调起对应的支付
     */
    private void pay() {
        // Created before the request so that the same api instance reaches goWxPay through the
        // callback.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
        // The WeChat check runs before any request, so no payment string is fetched when the app
        // is missing.
        if (payType == 1 && !api.isWXAppInstalled()) {
            AAToast.toastShow(activity, "请先安装微信APP");
            return;
        }
        JSONObject ob = new JSONObject();
        try {
            // The codes follow payType: 0 gives alipay, 1 gives wxpay, and any other value gives
            // union.
            ob.put("paymentCode", payType == 0 ? "alipay" : payType == 1 ? "wxpay" : "union");
            ob.put("type", orderType);
            ob.put("orderSn", orderSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the gift class request, this one carries the stored userToken.
        Ahttp ahttp = new Ahttp(activity, Contants.PAY, ob.toString(), SpUtils.getStr(activity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(activity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                    return;
                }
                String payInfo;
                try {
                    // The data field holds the payment string for every method: the Alipay order
                    // string, a JSON object for WeChat, or the UnionPay tn. If it is missing the
                    // method returns and the dialog stays open.
                    payInfo = new JSONObject(responseInfo).getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                // payType is read when the answer arrives, so changing the radio button during the
                // request changes which SDK is called.
                if (payType == 0) {
                    goAliPay(payInfo);
                } else if (payType == 1) {
                    goWxPay(api, payInfo);
                } else {
                    goUnionPay(payInfo);
                }
            }
        });
    }

    private void goAliPay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and hands
        // its raw result to handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 调用微信支付，结果由 WXPayEntryActivity 广播 "pay_result_weixin"
     */
    private void goWxPay(IWXAPI api, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // An answer that contains retcode starts nothing and leaves the dialog open.
            if (!json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                api.sendReq(req);
                // The dialog closes as soon as the request is sent. The WeChat result does not
                // come back to this class.
                dismissAllowingStateLoss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 银联支付，结果回到宿主 Activity 的 onActivityResult
     */
    private void goUnionPay(String tn) {
        int ret = UPPayAssistEx.startPay(activity, null, null, tn, "00");
        // When the plugin is missing or outdated, the install prompt starts and the dialog stays
        // open for another try.
        if (ret == PayResultActivity.PLUGIN_NOT_INSTALLED || ret == PayResultActivity.PLUGIN_NEED_UPGRADE) {
            AAToast.toastShow(activity, "完成购买需要安装银联支付控件");
            UPPayAssistEx.installUPPayPlugin(activity);
            return;
        }
        // Any other return code closes the dialog.
        dismissAllowingStateLoss();
    }

    /**
     * Passes from (0 success, 1 otherwise), payType, orderType and orderSn to the result screen,
     * then closes the dialog. dismissAllowingStateLoss does not throw if the host has already
     * saved its state, as it may have while the payment app was in front.
     */
    private void toPayResultActivity(int from) {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("pay_type", payType);
        intent.putExtra("orderType", orderType);
        intent.putExtra("order_sn", orderSn);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
        dismissAllowingStateLoss();
    }
}
