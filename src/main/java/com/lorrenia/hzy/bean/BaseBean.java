/*
 * Parses a response wrapper into its ret code, msg and data, leaving data as JSON text.
 */
package com.lorrenia.hzy.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的外层数据：ret、msg，data 保留为 JSON 文本
 */
public class BaseBean {
    private int ret;
    private String msg;
    private String data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    /**
     * 解析失败（不是 JSON 或没有 ret）时返回 null
     */
    public static BaseBean praseJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BaseBean bean = new BaseBean();
            // getInt throws when ret is absent or not numeric, which ends in null; optString turns
            // a missing msg or data into an empty string.
            bean.ret = object.getInt("ret");
            bean.msg = object.optString("msg");
            bean.data = object.optString("data");
            return bean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
