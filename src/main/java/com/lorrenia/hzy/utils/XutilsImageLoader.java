/*
 * Binds a URL to an ImageView through xUtils, showing default_image while loading and when loading
 * fails.
 */
package com.lorrenia.hzy.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lorrenia.hzy.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 用 xUtils 加载网络图片
 */
public class XutilsImageLoader {

    /**
     * Built once per loader instance and reused for every displayImage call.
     */
    private final ImageOptions options = new ImageOptions.Builder()
            .setLoadingDrawableId(R.drawable.default_image)
            .setFailureDrawableId(R.drawable.default_image)
            .build();

    public void displayImage(Context context, String url, ImageView imageView) {
        x.image().bind(imageView, url, options);
    }
}
