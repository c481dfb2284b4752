/*
 * Launches the system crop intent on a source file and asks it to write a JPEG into dst. crop
 * builds the shared intent; the three public entry points differ only in aspect ratio and request
 * code.
 */
package com.lorrenia.hzy.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 照片裁剪：把 src 裁剪后写入 dst，结果回到调用的 Activity 的 onActivityResult
 */
public class Photo_Take_Util {

    /** 裁剪完成（正方形），请求码 53 */
    public static void startPhotoZoom(Activity activity, String src, String dst) {
        crop(activity, src, dst, 1, 1, 53);
    }

    /** 证件照裁剪（3:2），请求码 53 */
    public static void startPhotoZoomRz(Activity activity, String src, String dst) {
        crop(activity, src, dst, 3, 2, 53);
    }

    /** 自由比例裁剪，请求码 69 */
    public static void startPhotoZoomUcrop(Activity activity, String src, String dst) {
        crop(activity, src, dst, 0, 0, 69);
    }

    private static void crop(Activity activity, String src, String dst, int aspectX, int aspectY, int requestCode) {
        File out = new File(dst);
        // Parent directories of dst are created first so the cropping app has a place to write. A
        // bare file name with no parent skips this step.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(src)), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A non-positive aspectX leaves out both aspect extras, so the crop area may take any
        // ratio.
        if (aspectX > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        intent.putExtra("scale", true);
        // return-data false together with EXTRA_OUTPUT asks for the image in the dst file rather
        // than inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            AAToast.toastShow(activity, "没有可用的图片裁剪程序");
        }
    }
}
