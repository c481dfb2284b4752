/*
 * Shows the user's orders in five swipeable tabs, each a MineOrderFragment, under a SmartTabLayout
 * header. The starting tab comes from the from intent extra and is kept, with the user token, in
 * public static fields. Selecting a tab records its index in mFrom and asks that fragment to
 * reload, and each resume reloads the fragment at mFrom.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.fragment.MineOrderFragment;
import com.lorrenia.hzy.utils.SpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends BaseFragmentActivity {


    @ViewInject(R.id.tab_head_order)
    public SmartTabLayout tab_head_order;

    @ViewInject(R.id.viewpager_order)
    ViewPager viewpager_order;

    private List<Fragment> fragments;

    /**
     * Index of the current tab, 0 to 4; updated on each tab change so onResume reloads the tab
     * last shown.
     */
    public static int mFrom;
    public static String Tk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("我的订单");
        // A missing extra gives 0, the first tab.
        mFrom = getIntent().getIntExtra("from", 0);
        Tk = SpUtils.getStr(myActivity, "userToken");
        initViewPager();


    }

    private void initViewPager() {

        List<String> titles = new ArrayList<String>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待发货");
        titles.add("已发货");
        titles.add("待评价");

        fragments = new ArrayList<Fragment>();

        // One fragment per title, so the count matches the five titles in order.
        for (int i = 0; i < 5; i++) {
            fragments.add(new MineOrderFragment());
        }

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewpager_order.setAdapter(viewPagerAdapter);
        tab_head_order.setViewPager(viewpager_order);
        // Opens on the tab requested through the intent.
        viewpager_order.setCurrentItem(mFrom);


        tab_head_order.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                mFrom = position;
                ((MineOrderFragment) fragments.get(position)).reqData();


            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 等 ViewPager 把页面加上后再加载，否则回复可能先于页面到达
        viewpager_order.post(new Runnable() {
            @Override
            public void run() {
                ((MineOrderFragment) fragments.get(mFrom)).reqData();
            }
        });

    }
}
