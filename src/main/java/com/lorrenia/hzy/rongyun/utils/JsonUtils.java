/*
 * Converts JSON text to objects and lists with one shared Gson instance.
 */
package com.lorrenia.hzy.rongyun.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 的 JSON 与对象互转
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /** JSON 数组转为元素类型为 clazz 的列表 */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        // getParameterized builds the List<clazz> type at runtime, so Gson creates clazz elements
        // rather than generic maps; User.class yields a List<User>.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
