package com.lorrenia.hzy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化；参数为毫秒时间戳的文本，非数字时原样返回
 */
public class AADate {

    private static String format(String millis, String pattern) {
        try {
            long time = Long.parseLong(millis.trim());
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
        } catch (Exception e) {
            return millis == null ? "" : millis;
        }
    }

    /** 月-日 时:分 */
    public static String getMDTStrFroDate(String millis) {
        return format(millis, "MM-dd HH:mm");
    }

    public static String getStrFroDate(String millis) {
        return format(millis, "yyyy-MM-dd HH:mm");
    }

    public static String getStrFroDateYmd(String millis) {
        return format(millis, "yyyy-MM-dd");
    }

    public static String getPointStrFroLongData(String millis) {
        return format(millis, "yyyy.MM.dd");
    }

    public static String getPointStrFroLongDataHm(String millis) {
        return format(millis, "yyyy.MM.dd HH:mm");
    }

    /** 距今的秒数，无法解析时为 -1 */
    public static long getTimeToNowSec(String millis) {
        try {
            return (System.currentTimeMillis() - Long.parseLong(millis.trim())) / 1000;
        } catch (Exception e) {
            return -1;
        }
    }

    /** 用作文件名的时间串 */
    public static String getDateStrName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /** 今天，yyyy-MM-dd */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 两个 yyyy-MM-dd（月、日可为一位）日期相差的天数 date1 - date2，无法解析时为 0 */
    public static int getDateBetw(String date1, String date2) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long diff = f.parse(date1).getTime() - f.parse(date2).getTime();
            return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
        } catch (Exception e) {
            return 0;
        }
    }
}
