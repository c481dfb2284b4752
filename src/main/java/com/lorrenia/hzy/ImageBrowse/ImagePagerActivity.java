/*
 * Shows a full-screen, swipeable gallery of the addresses passed in "image_urls", starting at page
 * "image_index". onCreate reads the array once into urls, and both the pager adapter and the
 * page-change listener read that field. Each page is a zoomable PhotoView that Glide fills, and
 * any tap on or off the photo finishes the activity. The "n/total" indicator is set by hand for
 * the starting page and by onPageSelected after that.
 */
package com.lorrenia.hzy.ImageBrowse;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BaseFragmentActivity;
import com.lorrenia.hzy.utils.Contants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏看图：图片地址在 "image_urls"，从第 "image_index" 张开始；可缩放，点一下关闭。
 * 不以 http 开头的相对路径补上 IMAGE_HOST
 */
@ContentView(R.layout.activity_image_pager)
public class ImagePagerActivity extends BaseFragmentActivity {

    @ViewInject(R.id.vp_image)
    ViewPager vp_image;
    @ViewInject(R.id.tv_indicator)
    TextView tv_indicator;

    /**
     * Set once in onCreate. Its length drives both the page count and the indicator's denominator,
     * so the "image_urls" extra must be present.
     */
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        urls = getIntent().getStringArrayExtra("image_urls");
        vp_image.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new PhotoView is built for every page position, and destroyItem removes it
                // again.
                PhotoView photoView = new PhotoView(myActivity);
                String url = urls[position];
                // A relative path such as "upload/a.jpg" is loaded from IMAGE_HOST +
                // "upload/a.jpg". Anything beginning with "http", https included, is loaded as
                // given.
                Glide.with(myActivity).load(url.startsWith("http") ? url : Contants.IMAGE_HOST + url).into(photoView);
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        finish();
                    }

                    @Override
                    public void onOutsidePhotoTap() {
                        finish();
                    }
                });
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_indicator.setText((position + 1) + "/" + urls.length);
            }
        });
        // The indicator is 1-based: index 2 with five urls shows "3/5".
        int index = getIntent().getIntExtra("image_index", 0);
        // Set directly because setCurrentItem fires no page-selected event when the page does not
        // change, as with index 0.
        tv_indicator.setText((index + 1) + "/" + urls.length);
        vp_image.setCurrentItem(index);
    }
}
