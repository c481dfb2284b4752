/*
 * Hosts two coupon tabs, cash coupons and gift-pack coupons, in a ViewPager driven by a
 * SmartTabLayout. Selecting a tab reloads that tab's fragment list and swaps the title bar action.
 * The gift-pack tab's action opens an exchange-detail screen, and the cash tab's clears the text.
 * Tapping add_tv starts AddElectricActivity for a result, and RESULT_OK reloads the list of the
 * tab that is showing.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.fragment.ElectricCouponCashFragment;
import com.lorrenia.hzy.fragment.ElectricCouponPackageFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_electric_coupon)//电子劵
public class ElectricCouponActivity extends BaseFragmentActivity {
    @ViewInject(R.id.viewpager_coupon)
    ViewPager viewpager_coupon;
    @ViewInject(R.id.tab_head_coupon)
    public SmartTabLayout tab_head_coupon;
    /**
     * Request code passed with the add screen and matched in onActivityResult.
     */
    public static final int reqCode = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("电子劵");//初始化toolbar的标题
        initViewPager();//实例化TabLayout和viewpager
    }

    /**
     * Kept as fields so the page listener and onActivityResult can call initListData on the same
     * instances the pager holds.
     */
    ElectricCouponCashFragment electricCouponCashFragment;
    ElectricCouponPackageFragment electricCouponPackageFragment;

    private void initViewPager() {
        // titles and fragments are index-aligned: position 0 is cash coupons, position 1 is
        // gift-pack coupons.
        List<String> titles = new ArrayList<>();
        titles.add("现金券");
        titles.add("礼包劵");
        List<Fragment> fragments = new ArrayList<>();
        electricCouponCashFragment = new ElectricCouponCashFragment();
        fragments.add(electricCouponCashFragment);
        electricCouponPackageFragment = new ElectricCouponPackageFragment();
        fragments.add(electricCouponPackageFragment);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewpager_coupon.setAdapter(viewPagerAdapter);
        tab_head_coupon.setViewPager(viewpager_coupon);
        // The listener is set on the tab layout, which receives the page changes of the pager it
        // was bound to.
        tab_head_coupon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Any position other than 0 is treated as the gift-pack tab.
                if (position == 0) {
                    electricCouponCashFragment.initListData();

                    TextView tv = mTitleBar.getAction();
                    tv.setText("");
                    // A click listener that does nothing replaces the gift-pack handler, so
                    // tapping the cleared action no longer opens the detail screen.
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    electricCouponPackageFragment.initListData();
                    TextView tv = mTitleBar.getAction();
                    tv.setText("兑换明细");
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            // DetailedActivity is started with the int extra "from" set to 3.
                            intent.putExtra("from",3);
                            intent.setClass(myActivity, DetailedActivity.class);
                            animStartActivity(intent);
                        }
                    });

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Event(type = View.OnClickListener.class, value = {R.id.add_tv})
    private void getEvent(View view) {
        // The click is passed to the base activity's onClick before it is handled here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.add_tv:
                animStartActivityForResult(AddElectricActivity.class,reqCode);


                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reload needs both the add screen's request code and RESULT_OK; a cancelled add changes
        // nothing.
        if (resultCode==RESULT_OK&&requestCode==reqCode){
            // Only the visible tab is reloaded, and the other reloads when it is next selected.
            if (viewpager_coupon.getCurrentItem()==0){
                electricCouponCashFragment.initListData();
            } else {
                electricCouponPackageFragment.initListData();
            }
        }


    }


    @ViewInject(R.id.add_tv)
    TextView add_tv;


}
