/*
 * Thin wrappers over one private SharedPreferences file named "hzy". Each call looks the file up
 * again from the given Context, getters fall back to "", false or 0, and setters save with apply.
 * getUserInfo builds on getStr to rebuild a UserBean from the stored JSON.
 */
package com.lorrenia.hzy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lorrenia.hzy.bean.UserBean;

/**
 * SharedPreferences 存取；登录状态存于 "is_login"、"userToken"、"userInfo"（UserBean 的 JSON）。
 */
public class SpUtils {

    private static final String NAME = "hzy";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStr(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void setStr(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get in the same process already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBool(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void setBool(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void setLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static String getUserToken(Context context) {
        // Gives "" rather than null when no token has been stored.
        return getStr(context, "userToken");
    }

    /** 未登录或数据损坏时返回 null */
    public static UserBean getUserInfo(Context context) {
        String json = getStr(context, "userInfo");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Parsing uses the Gson instance from AACom. Any exception thrown while parsing is
            // printed and turned into null, the same result as having no stored data.
            return AACom.getGson().fromJson(json, UserBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
