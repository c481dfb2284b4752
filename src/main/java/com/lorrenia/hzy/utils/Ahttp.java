package com.lorrenia.hzy.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorrenia.hzy.BuildConfig;
import com.lorrenia.hzy.dialog.AALoadingDialog;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 网络请求：JSON 请求体 POST（或 GET），可带 token 与上传文件；传入 Activity 时显示加载框。
 */
public class Ahttp {

    /** 加载框，只有传入 Activity 时才有 */
    public AALoadingDialog loadingDialog;

    private Activity activity;
    private final String url;
    private final String body;
    private final String token;
    private boolean multipart;
    private final List<String[]> files = new ArrayList<>();

    public Ahttp(Context context, String url, String body, String token) {
        this.url = url;
        this.body = body;
        this.token = token;
        if (context instanceof Activity) {
            activity = (Activity) context;
            loadingDialog = new AALoadingDialog(context);
        }
    }

    public Ahttp(Context context, String url) {
        this(context, url, "", null);
    }

    public Ahttp(String url, String body, String token) {
        this(null, url, body, token);
    }

    public Ahttp(String url, String body) {
        this(null, url, body, null);
    }

    /** 以 multipart 表单上传 */
    public void hasFile() {
        multipart = true;
    }

    public void addFile(String field, String path) {
        files.add(new String[]{field, path});
    }

    public void send(ArequestCallBack<String> callBack) {
        request(HttpMethod.POST, callBack);
    }

    public void sendGet(ArequestCallBack<String> callBack) {
        request(HttpMethod.GET, callBack);
    }

    private void request(HttpMethod method, ArequestCallBack<String> callBack) {
        RequestParams params = new RequestParams(url);
        // 版本号，服务器据此判断是否有新版本
        params.addHeader("versionCode", String.valueOf(BuildConfig.VERSION_CODE));
        if (!TextUtils.isEmpty(token)) {
            // the stand-in server reads the session from this header
            params.addHeader("token", token);
        }
        if (method == HttpMethod.POST) {
            if (multipart) {
                params.setMultipart(true);
                // the JSON body travels as the form field "data" beside the files
                params.addBodyParameter("data", body == null ? "" : body);
                for (String[] f : files) {
                    File file = f[1] == null ? null : new File(f[1]);
                    if (file != null && file.isFile()) {
                        params.addBodyParameter(f[0], file);
                    }
                }
            } else if (!TextUtils.isEmpty(body)) {
                params.setAsJsonContent(true);
                params.setBodyContent(body);
            }
        }
        if (loadingDialog != null && !activity.isFinishing()) {
            loadingDialog.show();
        }
        x.http().request(method, params, callBack);
    }

    void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
