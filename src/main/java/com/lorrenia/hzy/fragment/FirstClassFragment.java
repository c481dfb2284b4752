/*
 * Shows a six-tab product category screen with a cart badge and header buttons. Each tab is its
 * own CYDZ_Fragment, titled by the first six entries of the mall_type array and paired by position
 * with a number in types. At setup and on every tab selection, the matching fragment is told to
 * load its list for that number, and the type-window button is forwarded to the current tab's
 * fragment. When the user is logged in, the cart count is fetched once during setup.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.SearchActivity;
import com.lorrenia.hzy.activity.ShoppingCarActivity;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_first_class)
public class FirstClassFragment extends BaseFragment {

    private static final String TAG = "FirstClassFragment";
    @ViewInject(R.id.count_textview)
    private TextView cartCountTv;
    @ViewInject(R.id.tab_head_coupon)
    public SmartTabLayout tab_head_coupon;
    @ViewInject(R.id.viewpager_coupon)
    ViewPager viewpager_coupon;
    /**
     * The number at position i is handed to the i-th tab's initListData, so tab 2 gets 14; the
     * array's length also sets how many titles are taken.
     */
    private int[] types = new int[]{1, 6, 14, 24, 27, 19};
    private CYDZ_Fragment cydzFragment;
    private CYDZ_Fragment cydzFragment1;
    private CYDZ_Fragment lxhyFragment;
    private CYDZ_Fragment znbgFragment;
    private CYDZ_Fragment sbcjFragment;
    private CYDZ_Fragment znjjFragment;


    // currently selected tab
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Arguments must be set, since getArguments is dereferenced here; a missing index key
        // yields 0, the first tab.
        index = getArguments().getInt("index");
        List<String> titles = new ArrayList<>();
        String[] strings = getResources().getStringArray(R.array.mall_type);
        // mall_type needs at least six entries or this throws ArrayIndexOutOfBoundsException;
        // extra entries are ignored.
        for (int i = 0; i < types.length; i++) {
            titles.add(strings[i]);
        }

        List<Fragment> fragments = new ArrayList<>();
        cydzFragment = new CYDZ_Fragment();
        fragments.add(cydzFragment);

        cydzFragment1 = new CYDZ_Fragment();
        fragments.add(cydzFragment1);

        lxhyFragment = new CYDZ_Fragment();
        fragments.add(lxhyFragment);

        znbgFragment = new CYDZ_Fragment();
        fragments.add(znbgFragment);

        sbcjFragment = new CYDZ_Fragment();
        fragments.add(sbcjFragment);

        znjjFragment = new CYDZ_Fragment();
        fragments.add(znjjFragment);

        // Fragments and titles are added in the same order, so position i pairs title i with
        // fragment i and types[i].
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewpager_coupon.setAdapter(viewPagerAdapter);
        tab_head_coupon.setViewPager(viewpager_coupon);
        tab_head_coupon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps index in step with the visible tab so the type-window button targets the
                // right fragment.
                index = position;
                initData(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewpager_coupon.setCurrentItem(index);
        // Called directly because setCurrentItem on the page already shown, such as 0, brings no
        // page-selected callback, and the starting tab would otherwise not load.
        initData(index);
        getShoppingcarCount();

    }

    /**
     * Positions 0 to 4 each go to their own fragment; any other value, including 5 or a negative,
     * falls through to the last one.
     */
    private void initData(int position) {
        if (position == 0) {
            cydzFragment.initListData(types[position]);
        } else if (position == 1) {
            cydzFragment1.initListData(types[position]);
        } else if (position == 2) {
            lxhyFragment.initListData(types[position]);
        } else if (position == 3) {
            znbgFragment.initListData(types[position]);
        } else if (position == 4) {
            sbcjFragment.initListData(types[position]);
        } else {
            znjjFragment.initListData(types[position]);
        }
    }


    @Event(value = {R.id.back, R.id.search_et, R.id.cart_iv, R.id.second_type_btn}, type = View.OnClickListener.class)
    private void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back pops the host activity's fragment back stack instead of finishing the
                // activity.
                myActivity.getSupportFragmentManager().popBackStack();
                break;
            case R.id.search_et:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.cart_iv:
                Intent intent1 = new Intent(getActivity(), ShoppingCarActivity.class);
                startActivity(intent1);
                break;
            case R.id.second_type_btn:
                showTypeWindow(index);
                break;
        }
    }

    /**
     * Uses the same position-to-fragment mapping as initData.
     */
    private void showTypeWindow(int position) {
        if (position == 0) {
            cydzFragment.showTypeWindow();
        } else if (position == 1) {
            cydzFragment1.showTypeWindow();
        } else if (position == 2) {
            lxhyFragment.showTypeWindow();
        } else if (position == 3) {
            znbgFragment.showTypeWindow();
        } else if (position == 4) {
            sbcjFragment.showTypeWindow();
        } else {
            znjjFragment.showTypeWindow();
        }
    }

    /***
     * 获取购物车数量
     */
    public void getShoppingcarCount() {
        // Runs only when the stored login flag is set; the request carries the saved userToken and
        // an empty JSON body.
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
            JSONObject ob = new JSONObject();
            Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    if (!isError) {
                        try {
                            // The count is the integer data field of the full response; a missing
                            // or non-numeric value throws JSONException, which is caught and
                            // leaves the badge unchanged.
                            JSONObject ob = new JSONObject(responseInfo);
                            setShopingcarCount(ob.getInt("data"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
        }
    }


    public void setShopingcarCount(int count) {
        // A count of zero or less hides the badge, 1 to 99 show the number itself, such as 42, and
        // 100 or more shows 99+.
        if (count > 0) {
            cartCountTv.setVisibility(View.VISIBLE);
            if (count < 10) {
                cartCountTv.setText("" + count);
            } else if (count >= 10 && count < 100) {
                cartCountTv.setText("" + count);
            } else if (count >= 100) {
                cartCountTv.setText("99+");
            }
        } else {
            cartCountTv.setVisibility(View.GONE);
        }
    }

}
