/*
 * Static helpers with no shared state except popupWindow, which remembers the last window made by
 * either creat method so that dismissPopWindow can close it. The other helpers are independent:
 * they format prices and times, bind images through xUtils, convert dp, pick a rank icon and check
 * phone numbers and passwords with regexes. There is also an MD5 hex digest and an ID number check
 * covering length, digits, birth date and, for 18 characters, a weighted check character.
 */
package com.lorrenia.hzy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrenia.hzy.R;

import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 工具：价格、时间、弹窗、等级图标、校验、加密
 */
public class Tool {

    /**
     * Index r - 1 holds the icon for rank r. The array has 16 entries and the last two are the
     * same drawable, so ranks 15 and 16 show the same icon.
     */
    private static final int[] VIP_ICONS = {R.drawable.vp_gray1, R.drawable.vp_gray2, R.drawable.vp_gray3,
            R.drawable.vp_gray4, R.drawable.vp_gray5, R.drawable.vp_blue6, R.drawable.vp_blue7, R.drawable.vp_blue8,
            R.drawable.vp_blue9, R.drawable.vp_blue10, R.drawable.vp_yellow11, R.drawable.vp_yellow12,
            R.drawable.vp_yellow13, R.drawable.vp_yellow14, R.drawable.vp_yellow15, R.drawable.vp_yellow15};
    /**
     * One weight for each of the first 17 characters of an 18-character ID number, used by
     * IDCardValidate.
     */
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11: remainder 0 gives '1', 2 gives 'X' and 10 gives '2'.
     */
    private static final String ID_CHECK_CODES = "10X98765432";

    /**
     * Only the most recent window is kept; creating another one replaces the reference without
     * dismissing the earlier window.
     */
    private static PopupWindow popupWindow;

    /** 两位小数，小数点总为 "." */
    public static String priceFormat(double price) {
        // Locale.US symbols keep "." as the separator on devices whose locale uses a comma. 3
        // formats as "3.00", and DecimalFormat rounds half-even by default.
        return new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(price);
    }

    public static void displayImage(String url, ImageView imageView, int placeholder, Context context) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(placeholder)
                .setFailureDrawableId(placeholder)
                .build();
        x.image().bind(imageView, url, options);
    }

    public static int getwindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getTime(long millis, String pattern) {
        // Formats in the device's default time zone; only the pattern changes between
        // getTimeString and getTimeString1.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    public static String getTimeString(long millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm");
    }

    public static String getTimeString1(long millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static void dismissPopWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** 在 anchor 下方弹出整宽的窗口，height 为 -1 时占满剩余高度 */
    public static PopupWindow creatPopWindowSearch(Activity activity, View contentView, View anchor, int height) {
        popupWindow = newPopWindow(contentView, height);
        // Showing a window for a finishing activity can throw, so in that case the window is only
        // created and stored, and still returned.
        if (!activity.isFinishing()) {
            popupWindow.showAsDropDown(anchor);
        }
        return popupWindow;
    }

    /** 全屏居中弹出 */
    public static PopupWindow creatPopWindow(View contentView, View anchor) {
        popupWindow = newPopWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        return popupWindow;
    }

    private static PopupWindow newPopWindow(View contentView, int height) {
        PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        // On older platform versions a background drawable, here fully transparent, is what lets
        // setOutsideTouchable close the window on taps outside it. Focusable true lets the window
        // take key events such as back.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        return window;
    }

    /** 等级 1-16 的图标，其他值不改变 */
    public static void setImageVip(String rank, ImageView imageView) {
        try {
            // trim accepts " 3 ", which picks VIP_ICONS[2]. A null rank throws inside the try and,
            // like any non-number or out-of-range value, leaves the image as it was.
            int r = Integer.parseInt(rank.trim());
            if (r >= 1 && r <= VIP_ICONS.length) {
                imageView.setImageResource(VIP_ICONS[r - 1]);
            }
        } catch (Exception e) {
            // 非数字等级不显示
        }
    }

    public static boolean isMobileNO(String mobile) {
        // Exactly 11 digits, the first being 1 and the second 3 to 9.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /** 6-20 位字母、数字或符号 */
    public static boolean passwordFormat(String password) {
        // \x21 to \x7E is printable ASCII without the space, so spaces and non-ASCII characters
        // fail.
        return password != null && password.matches("^[\\x21-\\x7E]{6,20}$");
    }

    /** 密码加密：UTF-8 的 MD5，32 位小写十六进制 */
    public static String Encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff", so
                // every byte takes exactly two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null str also fails inside the try and comes out as IllegalStateException, like
            // any digest failure.
            throw new IllegalStateException(e);
        }
    }

    /** 校验身份证号（15 或 18 位），通过返回 "ok"，否则返回提示 */
    public static String IDCardValidate(String id) {
        // Upper-casing lets a lowercase check character x match 'X'; null is treated as an empty
        // string and fails the length check.
        String card = id == null ? "" : id.trim().toUpperCase(Locale.US);
        if (card.length() != 15 && card.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String digits = card.length() == 18 ? card.substring(0, 17) : card;
        if (!digits.matches("\\d+")) {
            return "身份证号码除最后一位外都应为数字";
        }
        // A 15-digit number has a two-digit year, so "19" is prefixed; an 18-digit number has a
        // four-digit year starting at offset 6.
        String birth = card.length() == 18 ? card.substring(6, 14) : "19" + card.substring(6, 12);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects dates such as "19990230" instead of rolling them over into March.
        f.setLenient(false);
        try {
            Date date = f.parse(birth);
            if (date.after(new Date()) || Integer.parseInt(birth.substring(0, 4)) < 1900) {
                return "身份证生日不在有效范围";
            }
        } catch (Exception e) {
            return "身份证生日无效";
        }
        // 15-digit numbers have no check character, so they skip this test.
        if (card.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (digits.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            // Example: a weighted sum of 189 leaves 189 % 11 = 2, so the 18th character must be
            // 'X'.
            if (ID_CHECK_CODES.charAt(sum % 11) != card.charAt(17)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "ok";
    }

    /** JSON 对象文本转为有序的 Map，无法解析时为空 */
    public static Map<String, String> toHashMap(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            JSONObject ob = new JSONObject(json);
            Iterator<String> keys = ob.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns nested objects and arrays into their JSON text, so every value
                // in the map is a string.
                map.put(key, ob.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }
}
