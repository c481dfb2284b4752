/*
 * Gallery adapter with one image per address in urls and no looping: the count is simply the list
 * size. Each view is a centre-cropped square ImageView half the screen width, created only when
 * convertView is null. Universal Image Loader fills it using the caller's loader and options.
 */
package com.lorrenia.hzy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * FancyCoverFlow的图片适配器，图片由ImageLoader按options加载
 */
public class MyAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> urls;
    private final DisplayImageOptions options;
    private final ImageLoader imageLoader;

    public MyAdapter(Context context, ArrayList<String> urls, DisplayImageOptions options, ImageLoader imageLoader) {
        this.context = context;
        this.urls = urls;
        this.options = options;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Computed only for new views; reused views keep the layout params they already have.
            int size = context.getResources().getDisplayMetrics().widthPixels / 2;
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        // Also runs for reused views, so the image left from an earlier position is replaced.
        imageLoader.displayImage(getItem(position), imageView, options);
        return imageView;
    }
}
