package com.lorrenia.hzy.utils;

import android.content.Context;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.lorrenia.hzy.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 常用方法：尺寸、价格、文件、版本
 */
public class AAMethod {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 保留两位小数，如 "12.5" -> "12.50"；无法解析时为 "0.00" */
    public static String get2price(String price) {
        try {
            return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    /** 去掉多余的小数位，如 "50.00" -> "50"，"9.90" -> "9.9" */
    public static String get2nopointprice(String price) {
        try {
            BigDecimal value = new BigDecimal(price.trim()).stripTrailingZeros();
            return value.scale() < 0 ? value.setScale(0).toPlainString() : value.toPlainString();
        } catch (Exception e) {
            return "0";
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    public static void displayImage(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.default_image)
                .setFailureDrawableId(R.drawable.default_image)
                .build();
        x.image().bind(imageView, url, options);
    }

    /** 按扩展名取 MIME 类型，未知扩展名返回通配类型 */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot >= 0) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        }
        return type == null ? "*/*" : type;
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
