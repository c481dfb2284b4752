/*
 * Shows each banner picture through xUtils: the path object is turned into a string and bound to
 * the ImageView, with the same default image shown while loading and when loading fails.
 */
package com.lorrenia.hzy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lorrenia.hzy.R;
import com.youth.banner.loader.ImageLoader;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 轮播图加载，path 为完整的图片地址
 */
public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // FIT_XY for both the placeholder and the loaded picture stretches each to the view's full
        // size without keeping its aspect ratio.
        ImageOptions options = new ImageOptions.Builder()
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setLoadingDrawableId(R.drawable.default_image)
                .setFailureDrawableId(R.drawable.default_image)
                .build();
        x.image().bind(imageView, String.valueOf(path), options);
    }
}
