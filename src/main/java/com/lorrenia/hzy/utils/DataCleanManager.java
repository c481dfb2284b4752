/*
 * Measures and empties a cache directory by walking its tree recursively. getCacheSize sums file
 * lengths and formats them in binary units, and cleanCustomCache deletes everything beneath a
 * path.
 */
package com.lorrenia.hzy.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 本地缓存的大小与清理
 */
public class DataCleanManager {

    /** 删除目录下的所有文件，目录本身保留 */
    public static void cleanCustomCache(String filePath) {
        deleteContents(new File(filePath));
    }

    private static void deleteContents(File dir) {
        // listFiles gives null for a path that is not a readable directory, so a missing cache
        // path is simply ignored.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete fails on a directory that
                // still has entries.
                deleteContents(f);
            }
            f.delete();
        }
    }

    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    private static long getFolderSize(File file) {
        if (!file.isDirectory()) {
            // Plain files add their length; a path that does not exist adds 0.
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /** 如 512B、12.34KB、1.50MB、2.00GB */
    private static String getFormatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int i = 0;
        // Stops at GB, so 5 TB prints as "5120.00GB". 1536 bytes gives 1.5 after one division and
        // prints as "1.50KB".
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
