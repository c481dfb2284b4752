/*
 * Shows one product's detail screen: it loads the product, its specs, reviews and SKU map from the
 * server in a single request, then builds three tabs and two bottom pop-up windows from that data.
 * Buttons let the user share, contact support, toggle the favourite state, open the cart, or open
 * a spec dialog for adding to the cart or buying. mBean stays null until the detail request
 * succeeds, and most actions check it first. The cart badge count is fetched again on every
 * resume. A custom-made order screen returns its result through onActivityResult with request code
 * 101.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.bean.CustomMadeBean;
import com.lorrenia.hzy.bean.EvaluateBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.bean.SpecContentBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.NewSpecDialog;
import com.lorrenia.hzy.fragment.GoodDetailFragment;
import com.lorrenia.hzy.fragment.GoodDetailFragment2;
import com.lorrenia.hzy.fragment.GoodDetailFragment3;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.GoodDetailCanShuWindow;
import com.lorrenia.hzy.widget.GoodDetailServiceWindow;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.socialize.UMShareAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout inflation is handled by the xUtils annotation, so onCreate never calls setContentView.
 */
@ContentView(R.layout.acitivity_good_detail)
public class GoodDetailActivity extends BaseFragmentActivity {


    @ViewInject(R.id.count_textview)
    private TextView countTextview;
    @ViewInject(R.id.main)
    private View mainView;
    /**
     * Defaults to 0 when the launching intent has no "good_id" extra.
     */
    private int mGoodId;
    private GoodBean mBean;
    public CustomMadeBean customMadeBean;
    public GoodSkuBean goodSkuBean;
    private UserBean mUserBean;
    @ViewInject(R.id.tab_head_coupon)
    public SmartTabLayout tab_head_coupon;
    @ViewInject(R.id.viewpager_coupon)
    ViewPager viewpager_coupon;
    @ViewInject(R.id.collect_tv)
    private TextView collect_tv;

    private GoodDetailFragment goodDetailFragment;
    private GoodDetailFragment2 goodDetailFragment2;
    private GoodDetailFragment3 goodDetailFragment3;
    private GoodDetailServiceWindow window;
    private GoodDetailCanShuWindow window1;
    /**
     * Built from the product's goodsParam string once the detail arrives; window1 receives this
     * map when it is constructed.
     */
    private Map<String, String> canshuList = new HashMap<>();
    public ArrayList<SpecContentBean> selectSpecList = new ArrayList<SpecContentBean>();
    private ArrayList<EvaluateBean> mEvaluateList = new ArrayList<>();
    private ArrayList<SpecNameBean> mSpecList = new ArrayList<>();
    private ArrayList<GoodBean> mGuessList = new ArrayList<>();
    private JSONObject goodskuJsonobject = new JSONObject();
    /**
     * The SKU whose "sort" is 0, as picked by getFirstSkuBean after the detail loads.
     */
    public GoodSkuBean firstSkuBean;
    public String mpriceTv;
    public String spec_tv;
    /**
     * 1 means the product is in the user's favourites and 0 means it is not; the collect button
     * and the two collect requests keep this in sync.
     */
    private int isCollect;
    /**
     * Full image URLs: the comma-separated goodsImage values, each prefixed with IMAGE_HOST.
     */
    private String[] mGoodImage;
    private int mEvaluateCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event click handler; it must run before any view
        // field is used.
        x.view().inject(this);
        mGoodId = getIntent().getIntExtra("good_id", 0);
        mUserBean=getUserInfo();
        getHttpData();

    }

    @Override
    protected void onResume() {
        // Runs on each return to the foreground, so the badge reflects cart changes made on other
        // screens.
        getShoppingcarCount();
        super.onResume();
    }

    /**
     * Called only after a successful detail parse, because window1 captures canshuList and the
     * tabs read mBean; before that, the pager is empty and window and window1 are null.
     */
    private void initView() {
        window = new GoodDetailServiceWindow(this);
        window1 = new GoodDetailCanShuWindow(this, canshuList);
        List<String> titles = new ArrayList<String>();
        titles.add(getString(R.string.shop_good));
        titles.add(getString(R.string.good_detail));
        titles.add(getString(R.string.commend));


        // Fragment order must match the title order: product, detail, reviews.
        List<Fragment> fragments = new ArrayList<>();
        goodDetailFragment = new GoodDetailFragment();
        fragments.add(goodDetailFragment);
        goodDetailFragment2 = new GoodDetailFragment2();
        fragments.add(goodDetailFragment2);
        goodDetailFragment3=new GoodDetailFragment3();
        fragments.add(goodDetailFragment3);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(),
                fragments, titles);
        viewpager_coupon.setAdapter(viewPagerAdapter);
        tab_head_coupon.setViewPager(viewpager_coupon);
        tab_head_coupon.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each time a tab is selected, that tab's fragment is handed the current data
                // again: page 0 gets product and reviews, page 1 the product, and any other page
                // the reviews.
                if (i == 0) {
                    goodDetailFragment.initListData(mBean, mEvaluateList);
                } else if (i == 1) {
                    goodDetailFragment2.initListData(mBean);
                }else{
                    goodDetailFragment3.initListData(mEvaluateList);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    private void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            // Guests send an empty userId; logged-in users send their stored id.
            if (SpUtils.getBool(myActivity, "is_login")) {
                ob.put("userId", SpUtils.getStr(myActivity,"userId"));
            } else {
                ob.put("userId", "");
            }
            ob.put("goodsId", mGoodId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = true;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.GOOD_DETAIL, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("GoodDetailActivity", "---------------" + responseInfo + "----------------------");
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        // A fresh list replaces the old one, so this reload does not append
                        // reviews twice.
                        mEvaluateList = new ArrayList<>();
                        JSONObject object = (JSONObject) ob.get("data");
                        // The response nests everything under "data": goodsEvaluateCount,
                        // goodsDetail, goodsSpeci, goodsEvaluate and goodsSku.
                        mEvaluateCount = object.getInt("goodsEvaluateCount");
                        JSONObject goodsDetailObject = object.getJSONObject("goodsDetail");
                        mBean = new Gson().fromJson(goodsDetailObject.toString(), GoodBean.class);
                        String goodsParam = mBean.getGoodsParam();
                        canshuList = Tool.toHashMap(goodsParam);
                        // goodsSpeci may come back as a JSON null, whose toString is "null"; in
                        // that case no spec groups are added.
                        if (!object.get("goodsSpeci").toString().equals("null")) {
                            JSONArray goodsSpeciArray = (JSONArray) object.get("goodsSpeci");
                            for (int i = 0; i < goodsSpeciArray.length(); i++) {
                                JSONObject jsonObject = goodsSpeciArray.getJSONObject(i);
                                SpecNameBean bean = new SpecNameBean();
                                bean = new Gson().fromJson(jsonObject.toString(), SpecNameBean.class);
                                mSpecList.add(bean);
                            }
                        }

                        JSONArray jsonArray = (JSONArray) object.get("goodsEvaluate");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            EvaluateBean bean = new EvaluateBean();
                            bean = new Gson().fromJson(jsonObject.toString(), EvaluateBean.class);
                            mEvaluateList.add(bean);
                        }

                        // goodsSku is an object keyed by SKU, not an array; getFirstSkuBean walks
                        // its keys.
                        goodskuJsonobject = (JSONObject) object.get("goodsSku");

                        firstSkuBean = getFirstSkuBean();
                        isCollect = mBean.isCollection();
                        Drawable nav_up;
                        // 0 shows the normal icon with white text; any other value shows the
                        // checked icon with red text.
                        if(isCollect==0){
                            nav_up = getResources().getDrawable(R.mipmap.detail_collect_normal_ic);
                            collect_tv.setTextColor(getResources().getColor(R.color.white));
                        }else{
                            nav_up = getResources().getDrawable(R.drawable.collect_check);
                            collect_tv.setTextColor(getResources().getColor(R.color.red_bg));
                        }
                        // setCompoundDrawables draws nothing unless bounds are set, so they are
                        // sized to the drawable's minimum size.
                        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                        collect_tv.setCompoundDrawables(null, nav_up, null, null);
                        // Example: "a.jpg,b.jpg" becomes {IMAGE_HOST+"a.jpg", IMAGE_HOST+"b.jpg"}.
                        mGoodImage = mBean.getGoodsImage().split(",");
                        for(int i = 0; i < mGoodImage.length; i++){
                            mGoodImage[i] = Contants.IMAGE_HOST + mGoodImage[i];
                        }

                        // A JSONException anywhere above skips this call, so the tabs and windows
                        // are never built for that response.
                        initView();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

    /**
     * Returns the first entry, in key iteration order, whose "sort" is 0; a missing sort also
     * reads as 0 through optInt. If no entry matches, the result is the empty GoodSkuBean created
     * for the last key, and it is null when goodsSku has no keys.
     */
    private GoodSkuBean getFirstSkuBean() {
        Iterator it = goodskuJsonobject.keys();
        String key = "";
        JSONObject obj = new JSONObject();
        GoodSkuBean bean = null;
        while (it.hasNext()) {
            key = (String) it.next();
            try {
                obj = goodskuJsonobject.getJSONObject(key);
                int sort = obj.optInt("sort");
                bean = new GoodSkuBean();
                if (sort == 0) {
                    // Only the matching entry is parsed by Gson; the loop stops at the first
                    // match.
                    bean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return bean;
    }

    @Event(type = View.OnClickListener.class, value = {R.id.back, R.id.app_title_action, R.id.custom_service_tv, R.id.add_to_cart_tv, R.id.buy_tv, R.id.collect_tv, R.id.cart_tv})
    private void onBtnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                animFinish();
                break;
            case R.id.app_title_action:
                // Sharing waits for the detail to load. It uses the first image, or an empty image
                // when none exist. Example: id 42 gives HOST + "/share/goods/42.cs".
                if (mBean != null) {
                    if (mGoodImage != null) {
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST + "/share/goods/" + mBean.getId()+".cs", mGoodImage[0]);
                    } else {
                        AACom.showShare(myActivity, mBean.getGoodsName(), mBean.getGoodsMsg(), Contants.HOST + "/share/goods/" + mBean.getId()+".cs", "");
                    }
                }
                break;
            case R.id.custom_service_tv:
                // alternate between the two service accounts
                String qq = "";
                // Contants.count is a static counter, so the alternation carries across screens.
                // For example, 0 picks the first account and moves to 1, so the next tap picks the
                // second.
                if (Contants.count % 2 == 0) {
                    qq = "1000000001";
                } else {
                    qq = "1000000002";
                }
                Contants.count++;
                // If no installed app handles this chat URI, startActivity throws, and the user
                // sees a toast instead.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    toastShow("请安装QQ客户端");
                    e.printStackTrace();
                }
                break;
            case R.id.collect_tv:
                if (mBean != null){
                    if (SpUtils.getBool(myActivity, "is_login")) {
                        // Toggles by the cached isCollect value; guests are sent to login instead.
                        if(isCollect == 1){
                            cancelcollectGood();
                        }else{
                            collectGood();
                        }
                    } else {
                        animStartActivity(LoginActivity.class);
                    }
                }

                break;
            case R.id.cart_tv:
                //goShoppingCar
                if (SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else {
                    animStartActivity(LoginActivity.class);
                }

                break;
            case R.id.add_to_cart_tv:
                if (mBean != null) {
                    // Tag 2 opens the spec dialog for adding to the cart; the buy button passes 1.
                    showSpec(2);
                }

                break;
            case R.id.buy_tv:
                if (mBean != null) {
                    showSpec(1);
                }
                break;

        }
    }

    public void startCustomMade() {
        Intent intent = new Intent(myActivity, GoodCustomMadeActivity.class);
        // Request code 101 must match the check in onActivityResult, or the returned custom data
        // is dropped.
        intent.putExtra("bean", customMadeBean);
        intent.putExtra("bg", mBean.getGoodsShowImage());
        startActivityForResult(intent, 101);
        overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The custom-made result is taken only when both the request and result codes are 101; it
        // replaces any earlier customMadeBean.
        if (requestCode == 101 && resultCode == 101) {
            customMadeBean = (CustomMadeBean) data.getSerializableExtra("custom");
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK can finish callbacks from share flows started by showShare.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public void showServiceWindow() {
        // Needs initView to have run first; before the detail loads, window is null.
        window.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    public void showCanShuWindow() {
        window1.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
    }

    public void showSpec(int tag) {
        NewSpecDialog dialog = new NewSpecDialog();
        // Hands the dialog this activity plus the raw SKU map, so it can look up SKUs by the
        // chosen specs.
        dialog.setData(mSpecList, mBean, this, goodskuJsonobject, tag);
        dialog.show(myActivity.getFragmentManager(), "SpecDialog");
    }

    public void collectGood() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = true;
        // Favourite requests send the stored user token; only the goods id goes in the body.
        Ahttp httpRequest = new Ahttp(myActivity, Contants.COLLECT, ob.toString(), SpUtils.getStr(myActivity,"userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // The state and icon change only after a successful response, so a failed
                    // request leaves the button as it was.
                    isCollect = 1;
                    Drawable nav_up = getResources().getDrawable(R.drawable.collect_check);
                    collect_tv.setTextColor(getResources().getColor(R.color.red_bg));
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    collect_tv.setCompoundDrawables(null, nav_up, null, null);
                    AAToast.toastShow(myActivity, "已收藏");
                }
            }
        });
    }

    public void cancelcollectGood() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", mBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = true;
        Ahttp httpRequest = new Ahttp(myActivity, Contants.COLLECT_CANCLE, ob.toString(), SpUtils.getStr(myActivity,"userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // Mirror of collectGood: the flag goes back to 0 and the normal icon and white
                    // text return.
                    isCollect = 0;
                    Drawable nav_up = getResources().getDrawable(R.mipmap.detail_collect_normal_ic);
                    collect_tv.setTextColor(getResources().getColor(R.color.white));
                    nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                    collect_tv.setCompoundDrawables(null, nav_up, null, null);
                    AAToast.toastShow(myActivity, "已取消收藏");
                }
            }
        });
    }

    /**
     * 获取缓存中的用户信息
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        // Returns null when nothing is cached under "userInfo"; otherwise Gson parses the stored
        // JSON.
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    public void getShoppingcarCount() {

        // Guests trigger no request, so the badge keeps whatever state the layout gives it.
        if (SpUtils.getBool(myActivity, "is_login")) {
            noReq = false;
            JSONObject ob = new JSONObject();
            // The body is an empty JSON object; the user comes from the token, and "data" in the
            // reply is the item count.
            Ahttp httpRequest = new Ahttp(myActivity, Contants.SHOPPING_CAR_COUNT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String responseInfo) {
                    super.onSuccess(responseInfo);
                    if (!isError) {
                        try {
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
        int c = count;
        // Counts 1 to 99 show as they are and 100 or more shows "99+". For example, 7 gives "7"
        // and 150 gives "99+". Zero or less hides the badge.
        if (c > 0) {
            countTextview.setVisibility(View.VISIBLE);
            if (c < 10) {
                countTextview.setText(c + "");
            } else if (c >= 10 && c < 100) {
                countTextview.setText(c + "");
            } else if (c >= 100) {
                countTextview.setText("99+");
            }
        } else {
            countTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Reads a text file from the app assets and joins its lines with no separators. On an
     * IOException it returns whatever was read so far, which may be an empty string.
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, so it is released whether reading succeeded or
            // failed.
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return stringBuilder.toString();
    }


    public void getFragmentData1() {
        // Lets the first tab's fragment pull data on demand; nothing happens until the detail
        // request has set mBean.
        if (mBean != null && mEvaluateList != null) {
            goodDetailFragment.initListData(mBean, mEvaluateList);
        }
    }
}
