/*
 * Three-tab coupon screen for ordinary, electronic and cash coupons, built from a ViewPager with
 * SmartTabLayout headers. onCreate sets the title and points the title action at
 * EcardExchangeActivity, then initViewPager builds the fragments, wires page changes and requests
 * the cash count once. Each fragment reloads through initListData on every onResume and whenever
 * its page is selected. Fragments report counts back through changeTab to relabel their tabs.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.fragment.CashFragment;
import com.lorrenia.hzy.fragment.CouponFragment;
import com.lorrenia.hzy.fragment.EcardFragment;
import com.lorrenia.hzy.fragment.FragmentCallBack;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_coupon)
public class CouponActivity extends BaseFragmentActivity implements FragmentCallBack {

    @ViewInject(R.id.tab_head_coupon)
    public SmartTabLayout tab_head_coupon;


    /**
     * Base labels of the form "name(0)"; changeTab depends on each one containing an ASCII "(".
     */
    private List<String> titles;
    @ViewInject(R.id.viewpager_coupon)
    ViewPager viewpager_coupon;
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Kept as fields so onResume and page selection can call initListData on the same instances
     * the adapter shows.
     */
    CouponFragment couponFragment;
    EcardFragment ecardFragment;
    CashFragment cashFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("优惠券");

        // The action always opens EcardExchangeActivity, but page selection shows it only on tabs
        // 1 and 2.
        mTitleBar.getAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(EcardExchangeActivity.class);
            }
        });

        initViewPager();

    }

    private void initViewPager() {
        titles = new ArrayList<String>();
        titles.add("优惠劵(0)");
        titles.add("电子劵(0)");
        titles.add("现金劵(0)");

        // Fragment order must match the titles order, because tab positions index both lists.
        List<Fragment> fragments = new ArrayList<Fragment>();
        couponFragment = new CouponFragment();
        fragments.add(couponFragment);

        ecardFragment = new EcardFragment();
        fragments.add(ecardFragment);

        cashFragment = new CashFragment();
        fragments.add(cashFragment);

        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewpager_coupon.setAdapter(viewPagerAdapter);
        tab_head_coupon.setViewPager(viewpager_coupon);
        tab_head_coupon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 hides the action; positions 1 and 2 show it as "兑换明细"; each selection
                // reloads that page's list.
                if (position == 0) {
                    mTitleBar.getAction().setVisibility(View.GONE);
                    couponFragment.initListData();
                } else if (position == 1) {
                    mTitleBar.getAction().setText("兑换明细");
                    mTitleBar.getAction().setVisibility(View.VISIBLE);
                    ecardFragment.initListData();
                } else if (position == 2) {
                    mTitleBar.getAction().setText("兑换明细");
                    mTitleBar.getAction().setVisibility(View.VISIBLE);
                    cashFragment.initListData();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The cash count is fetched only once, when the pager is first built.
        getCount1();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate too, so all three lists load on first display and reload on every
        // return to this screen.
        couponFragment.initListData();
        ecardFragment.initListData();
        cashFragment.initListData();
    }

    @Override
    public void changeTab(int position, int count) {
        Log.i("CouponActivity", "p_____________" + position);
        String title = titles.get(position);
        // Builds from the stored title, not the current tab text; for example, "电子劵(0)" with count
        // 5 becomes "电子劵(5)".
        String name = title.substring(0, title.indexOf("("));
        TextView tabAt = (TextView) tab_head_coupon.getTabAt(position);
        tabAt.setText(name + "(" + count + ")");
    }

    private void getCount1() {
        try {
            JSONObject obj = new JSONObject();
            // Sends the logged-in user's id, page "1" and type "0", with the stored token passed
            // to Ahttp.
            obj.put("userId", SpUtils.getUserInfo(myActivity).getId());
            obj.put("countint", "1");
            obj.put("page", "1");
            obj.put("type", "0");
            Ahttp ahttp = new Ahttp(myActivity, ConInterface.Mine_Electronic_Coupon, obj.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("CouponActivity", "现金：" + res);
                    if (!isError) {
                        try {
                            // Reads the callback's data field rather than the raw response;
                            // "counts" holds a JSON object as a string, so it is parsed a second
                            // time to reach "cash".
                            JSONObject j = new JSONObject(data);
                            String counts = j.getString("counts");
                            JSONObject j1 = new JSONObject(counts);
                            int anInt = j1.getInt("cash");
                            // Relabels tab 2 with full-width parentheses; for example, a cash
                            // count of 3 gives "现金券（3）". changeTab still works afterwards because
                            // it reads the titles list.
                            TextView tabAt = (TextView) ((CouponActivity) myActivity).tab_head_coupon.getTabAt(2);
                            tabAt.setText("现金券（" + anInt + "）");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
