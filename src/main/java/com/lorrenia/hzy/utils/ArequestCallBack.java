package com.lorrenia.hzy.utils;

import android.content.Context;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 请求回调：onSuccess 先解析 {ret, msg, data}，子类调用 super.onSuccess 后读取 isError、data、aresult、objectData。
 * ret 为 1 成功，0 失败，-1 登录失效（在别处登录）。
 */
public abstract class ArequestCallBack<T> implements Callback.CommonCallback<T> {

    private static final int RET_SUCCESS = 1;
    private static final int RET_LOGIN_EXPIRED = -1;

    public boolean isError;
    /** 回复中 data 的文本，JSON null 为 "null" */
    public String data;
    public Aresult aresult = new Aresult();
    /** data 为对象时的 JSONObject，否则为 null */
    public JSONObject objectData;

    private final Context context;
    private final Ahttp ahttp;

    public ArequestCallBack(Context context, Ahttp ahttp) {
        this.context = context;
        this.ahttp = ahttp;
    }

    public ArequestCallBack(Ahttp ahttp) {
        this(null, ahttp);
    }

    @Override
    public void onSuccess(T result) {
        try {
            JSONObject ob = new JSONObject(String.valueOf(result));
            int ret = ob.optInt("ret", 0);
            aresult.ret = String.valueOf(ret);
            aresult.msg = ob.isNull("msg") ? "" : ob.optString("msg");
            isError = ret != RET_SUCCESS;
            Object d = ob.opt("data");
            data = d == null ? null : d.toString();
            objectData = d instanceof JSONObject ? (JSONObject) d : null;
            if (ret == RET_LOGIN_EXPIRED) {
                // MainActivity 收到后退出登录并提示重新登录
                if (context != null && SpUtils.getBool(context, "is_login")) {
                    EventBus.getDefault().post("MyFragment");
                }
            } else if (isError && context != null && !AACom.isEmpty(aresult.msg)) {
                AAToast.toastShow(context, aresult.msg);
            }
        } catch (JSONException e) {
            isError = true;
            aresult.ret = "0";
            aresult.msg = "数据异常";
            data = null;
            objectData = null;
            if (context != null) {
                AAToast.toastShow(context, aresult.msg);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        Log.e("ArequestCallBack", "request failed", ex);
        if (!isOnCallback && context != null) {
            AAToast.toastShow(context, "网络连接失败，请稍后重试");
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
        if (ahttp != null) {
            ahttp.dismissLoading();
        }
    }
}
