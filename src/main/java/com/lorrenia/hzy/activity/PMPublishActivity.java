/*
 * Shows the projects the user has published, on two tabs, 进行中 and 已完成, each backed by its own
 * PmPublishFragment. The static STATUS holds which tab is current: paging to a tab sets STATUS to
 * "2" or "3" and asks that tab's fragment to load data for it. onResume reloads the current tab
 * again, so data is fetched on first show and on every return to this screen. initView also copies
 * the user id, token and rank from SpUtils into static fields for the screen's lifetime.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.fragment.PmPublishFragment;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布者
 */
public class PMPublishActivity extends BaseFragmentActivity implements View.OnClickListener {
    private AppTitleBar mAppTitleBar;
    private SmartTabLayout mTabHeadPm;
    private ViewPager mViewpagerPm;
    //Fragment
    private PmPublishFragment fragment0;
    private PmPublishFragment fragment1;
    /**
     * STATUS is static and shared: "2" means the in-progress tab and "3" the finished tab, and the
     * value outlives this instance, so initView sets it back to "2"; USER_ID, TK and RANK are
     * reloaded from SpUtils in initView each time the screen is created.
     */
    public static String STATUS = "2";//进行中
    public static String USER_ID;
    public static String TK;
    public static String RANK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pmpublish);
        initView();
    }

    private void initView() {
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        STATUS = "2";
        USER_ID = SpUtils.getUserInfo(myActivity).getId();
        TK = SpUtils.getUserToken(myActivity);
        RANK = SpUtils.getUserInfo(myActivity).getRank();
        mTabHeadPm = (SmartTabLayout) findViewById(R.id.tab_head_pm);
        mViewpagerPm = (ViewPager) findViewById(R.id.viewpager_pm);
        // Both tabs use the same fragment class; they differ only in the STATUS value passed to
        // getData.
        fragment0 = new PmPublishFragment();
        fragment1 = new PmPublishFragment();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(fragment0);
        fragments.add(fragment1);
        // Titles are paired with fragments by index, so "进行中" labels fragment0 and "已完成" labels
        // fragment1.
        List<String> titles = new ArrayList<>();
        titles.add("进行中");
        titles.add("已完成");
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewpagerPm.setAdapter(viewPagerAdapter);
        mTabHeadPm.setViewPager(mViewpagerPm);
        mViewpagerPm.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    STATUS = "2";
                    fragment0.getData(STATUS);
                } else {
                    STATUS = "3";
                    fragment1.getData(STATUS);
                }
                Log.i("PmPublishFragment", "onPageSelected_____________________:" + STATUS);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab strip's own listener does nothing; page changes are handled by the listener
        // added on the ViewPager above.
        mTabHeadPm.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("2".equals(STATUS)) {
            fragment0.getData(STATUS);
        } else {
            fragment1.getData(STATUS);
        }
        Log.i("PmPublishFragment", "onResume_____________________:" + STATUS);
    }
}
