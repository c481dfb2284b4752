/*
 * Builds a frosted-glass background. blur shrinks the source by SCALE, runs boxBlur once along
 * rows into a scratch array and once along columns back into the pixel array, then shows the
 * result with CENTER_CROP so it is stretched back up to fill the view. drawable2Bitmap gives
 * callers that only hold a Drawable a Bitmap to pass to blur.
 */
package com.lorrenia.hzy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 毛玻璃背景：缩小后做两遍盒式模糊
 */
public class BlurTool {

    /**
     * Downscale factor applied to both sides; a 1080×1920 source becomes 135×240 before blurring,
     * so there are 64 times fewer pixels to average.
     */
    private static final int SCALE = 8;
    /**
     * Half-width of the averaging window, so each output pixel averages up to 13 neighbours along
     * one axis.
     */
    private static final int RADIUS = 6;

    public static void blur(Context context, Bitmap source, ImageView view) {
        // Math.max keeps a source narrower or shorter than SCALE from giving a zero-sized bitmap.
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass walks each row (step 1, rows w apart) into tmp. The second swaps len and
        // lines to walk each column (step w, columns 1 apart) from tmp back into pixels, so pixels
        // ends up holding the two-pass result.
        boxBlur(pixels, tmp, w, h, 1, w);
        boxBlur(tmp, pixels, h, w, w, 1);
        Bitmap out = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(out);
    }

    /** 沿一个方向求均值：len 个点一行，step 为行内步长，lineStep 为行间步长 */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at both line ends and n counts only the pixels actually
                // summed, so the pixel at i = 0 averages 7 values instead of 13.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Each channel average is at most 255, so shifting it back into its own byte
                // cannot spill into the next channel.
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned as is, so the caller gets the object the
        // drawable holds rather than a freshly drawn one.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1; clamping to 1 still gives a drawable 1×1
        // bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
