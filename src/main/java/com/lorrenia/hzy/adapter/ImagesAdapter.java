/*
 * Supplies a Gallery with image views for a fixed set of URLs, repeated without end.
 * createRefectedBitmap builds one ImageView per URL and loads it through Picasso, with a
 * placeholder and an error image. That method must run before the gallery asks for views, because
 * getView only reads the stored views. Each position maps to a slot by modulo, and a slot whose
 * view is already attached gets a freshly loaded copy.
 */
package com.lorrenia.hzy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Tool;
import com.squareup.picasso.Picasso;

/**
 * 图片适配器
 */
public class ImagesAdapter extends BaseAdapter {
    private Context context;

    public ImagesAdapter(Context context, String[] imageurls ) {

        this.context = context;
        this.imageUrls = imageurls;

        this.images = new ImageView[this.imageUrls.length];
    }

    @Override
    public int getCount() {
        // Reports a near-endless count so the gallery keeps scrolling; positions wrap onto the
        // real slots.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return images[position % imageUrls.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With three URLs, position 7 gives slot 1.
        int slot = position % imageUrls.length;
        ImageView imageView = images[slot];
        if (imageView != null && imageView.getParent() != null) {
            // The slot's view is already shown at another position, so show a copy here.
            imageView = new ImageView(context);
            Picasso.with(context).load(imageUrls[slot])
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).into(imageView);
            // Copies the slot view's size so the copy matches it.
            imageView.setLayoutParams(new Gallery.LayoutParams(images[slot].getLayoutParams()));
        }
        return imageView;

    }

    private ImageView images[];
    private String[] imageUrls;

    /** 为每个图片地址创建加载好的ImageView */
    public void createRefectedBitmap() {
        for (int i = 0; i < imageUrls.length; i++) {
            ImageView imageView = new ImageView(context);
            Picasso.with(context).load(imageUrls[i])
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image).into(imageView);
            // Each view is a third of Tool.getwindowWidth wide and two thirds of it high; for 1080
            // that is 360 by 720.
            imageView.setLayoutParams(new Gallery.LayoutParams(Tool.getwindowWidth(context) / 3, Tool.getwindowWidth(context) * 2 / 3));
            images[i] = imageView;

        }
    }



}
