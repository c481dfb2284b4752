package com.lorrenia.hzy.utils;

import android.os.Environment;

import java.io.File;

/**
 * 本地文件路径，根目录为外部存储下的 hzy
 */
public class AAPath {

    public static String getRootPath() {
        return dir(new File(Environment.getExternalStorageDirectory(), "hzy"));
    }

    /** 照片文件名前缀，调用方接上 "-user.jpg" 等 */
    public static String getPhotoPath() {
        return dir(new File(getRootPath(), "photo")) + File.separator + "photo";
    }

    public static String getCacheFilesPath() {
        return dir(new File(getRootPath(), "cache"));
    }

    public static String getPathNewDemandLogoPhoto() {
        return getPhotoPath() + "-demandLogo.jpg";
    }

    public static String getPathCustomMadeLogoPhoto() {
        return getPhotoPath() + "-customLogo.jpg";
    }

    public static String getPathLicensePhoto() {
        return getPhotoPath() + "-license.jpg";
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
