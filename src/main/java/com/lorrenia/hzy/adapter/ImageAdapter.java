/*
 * Feeds goods images to a gallery-style view as an endless loop. A non-empty list reports
 * Integer.MAX_VALUE items, and each position maps to a goods entry by remainder. Views are square
 * ImageViews half the screen width, reused when convertView is given. Picasso fills each view from
 * IMAGE_HOST plus the goods image path.
 */
package com.lorrenia.hzy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.MallGoodBean;
import com.lorrenia.hzy.utils.Contants;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 商城首页FancyCoverFlow的商品图片适配器，无限循环：位置对商品数取余
 */
public class ImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<MallGoodBean> goods;

    public ImageAdapter(Context context, List<MallGoodBean> goods) {
        this.context = context;
        this.goods = goods;
    }

    @Override
    public int getCount() {
        // An empty list reports 0 items, which also keeps getItem from taking a remainder by zero.
        return goods.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public MallGoodBean getItem(int position) {
        // With 3 goods, position 7 gives 7 % 3 = 1, the second entry.
        return goods.get(position % goods.size());
    }

    @Override
    public long getItemId(int position) {
        // The id is the raw position, not the goods index, so repeated goods still get distinct
        // ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        // On a screen 1080 px wide, views and decoded images are 540 × 540.
        int size = context.getResources().getDisplayMetrics().widthPixels / 2;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
        }
        // The same default image is shown while loading and on failure. Resizing to size and then
        // cropping keeps the bitmap square.
        Picasso.with(context).load(Contants.IMAGE_HOST + getItem(position).getGoodsImage())
                .placeholder(R.drawable.default_image).error(R.drawable.default_image)
                .resize(size, size).centerCrop().into(imageView);
        return imageView;
    }
}
