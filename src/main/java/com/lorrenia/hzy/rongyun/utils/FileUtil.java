/*
 * Gives the chat code its own entry point for reading a text asset, by forwarding to
 * AddressUtil.getTxtString.
 */
package com.lorrenia.hzy.rongyun.utils;

import android.content.Context;

import com.lorrenia.hzy.utils.AddressUtil;

public class FileUtil {

    /** 读取 assets 中的文本文件（UTF-8），失败时为 "" */
    public static String getTxtString(Context context, String name) {
        return AddressUtil.getTxtString(context, name);
    }
}
