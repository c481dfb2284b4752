/*
 * Background service that prefetches the home page data and caches it in SharedPreferences.
 * onStartCommand acts only when the "initMainData" extra holds that same string; otherwise it
 * stops at once. The request carries the user id, plus the stored token when logged in. A
 * non-error response stores the body and the fetch time in milliseconds, and onFinished then stops
 * the service for this start id.
 */
package com.lorrenia.hzy.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页开启的缓存服务。"initMainData"：预取首页（心意礼物）数据，
 * 存到 SP "initMainData"，取数时间（毫秒）存到 "initMainData_Time"
 */
public class AppCatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other intent, including a null one, just stops this start request.
        if (intent != null && "initMainData".equals(intent.getStringExtra("initMainData"))) {
            initMainData(startId);
        } else {
            stopSelf(startId);
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /** 与 DiCenterFragment 相同的首页请求：登录时带用户 id 和 token */
    private void initMainData(final int startId) {
        JSONObject ob = new JSONObject();
        // Guests send an empty token and an empty userId. Logged-in users send their id and
        // "userToken".
        String token = "";
        try {
            if (SpUtils.getBool(this, "is_login")) {
                ob.put("userId", SpUtils.getUserInfo(this).getId());
                token = SpUtils.getStr(this, "userToken");
            } else {
                ob.put("userId", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 服务没有界面，用不带 Context 的请求（不弹加载框）
        Ahttp ahttp = new Ahttp(Contants.HOME_SHOPPING_MALL, ob.toString(), token);
        ahttp.send(new ArequestCallBack<String>(ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // Checked only after super.onSuccess has run. A response flagged as an error
                // leaves the earlier cache and its time untouched.
                if (!isError) {
                    SpUtils.setStr(AppCatchService.this, "initMainData", responseInfo);
                    SpUtils.setStr(AppCatchService.this, "initMainData_Time", String.valueOf(System.currentTimeMillis()));
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stopping with startId instead of stopSelf() keeps the service alive if a newer
                // start request has arrived in the meantime.
                stopSelf(startId);
            }
        });
    }
}
