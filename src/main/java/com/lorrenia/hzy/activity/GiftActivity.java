/*
 * Shows a paged, two-column grid of gift goods, with the goods type chosen by the "from" intent
 * extra. Pull-to-refresh restarts at page 1 and load-more moves to the next page. Each response
 * either replaces or extends the adapter's data, and load-more is switched off when the page
 * number equals pageTotal. The price shown per item depends on the login flag and on the stored
 * user's role and auth status. When logged in, the cart count is fetched separately to drive the
 * badge. The header buttons open search, the cart or login, or close the screen.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_gift)
public class GiftActivity extends BaseFragmentActivity{


    @ViewInject(R.id.top_other_iv)
    ImageView top_other_iv;
    @ViewInject(R.id.top_back_iv)
    ImageView top_back_iv;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.top_search)
    ImageView top_search;
    @ViewInject(R.id.top_title_text)
    TextView top_title_text;
    @ViewInject(R.id.shoping_fl)
    FrameLayout shoping_fl;
    @ViewInject(R.id.count_textview)
    TextView countTextview;
    @ViewInject(R.id.gridview)
    GridView mGridView;


    /**
     * Holds the shown goods and the nextpage counter that getHttpData sends as "page" and then
     * reads to choose between replacing and appending.
     */
    private AAComAdapter<GoodBean> adapter;
    /**
     * Rebuilt for each response, so it only ever holds the goods from the latest page before they
     * go into the adapter.
     */
    private ArrayList<GoodBean> mList = new ArrayList<>();
    /**
     * Read once in onCreate from the saved "userInfo" JSON; null when nothing is saved.
     */
    private UserBean mUserBean;
    /**
     * 0 gives the title 明星礼物 and goodsType "mxlw"; any other value gives 最新礼物 and "zxlw".
     */
    private int mFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the extra is missing.
        mFrom = getIntent().getIntExtra("from",0);
        if(mFrom==0){
            top_title_text.setText("明星礼物");
        }else{
            top_title_text.setText("最新礼物");
        }
        mUserBean = getUserInfo();

        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);


        // Square item images: (screen width - 30dp) / 2, for example (1080 - 90) / 2 = 495px at
        // density 3. The one lp instance is shared by every item.
        double with = (mScreenWith - AAMethod.dip2px(myActivity,30)) / 2.0;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)with, (int)with);
        loader = new XutilsImageLoader();

        adapter = new AAComAdapter<GoodBean>(myActivity, R.layout.item_gift) {


            @Override
            public void convert(AAViewHolder holder, final GoodBean bean) {
                ImageView iv = holder.getImage(R.id.lift_iv);
                iv.setLayoutParams(lp);
                int position = holder.getPosition();
                TextView salse_num_tv = holder.getTextView(R.id.salse_num_tv);
                TextView name_tv = holder.getTextView(R.id.name_tv);
                TextView price_tv = holder.getTextView(R.id.price_tv);
                TextView point_tv = holder.getTextView(R.id.point_tv);
                TextView mode_tv = holder.getTextView(R.id.mode_tv);
                // The mode label is shown only when madeType is "2".
                if(bean.getMadeType().equals("2")){
                    mode_tv.setVisibility(View.VISIBLE);
                }else{
                    mode_tv.setVisibility(View.GONE);
                }



                name_tv.setText(bean.getGoodsName());
                // The promise price is used only when logged in and the saved user has role "2"
                // and authStatus 2; every other case shows goodsPrice.
                if (SpUtils.getBool(myActivity, "is_login")) {
                    if (mUserBean.getRole().equals("2") && mUserBean.getAuthStatus() == 2) {
                        price_tv.setText(Tool.priceFormat(bean.getGoodsPromisePrice()));
                    } else {
                        price_tv.setText(Tool.priceFormat(bean.getGoodsPrice()));
                    }
                } else {
                    price_tv.setText(Tool.priceFormat(bean.getGoodsPrice()));
                }

                point_tv.setText("积分：" + bean.getGoodsPoints());
                salse_num_tv.setText("销量：" + bean.getSaleNum());

                loader.displayImage(myActivity, Contants.IMAGE_HOST + bean.getGoodsImage(), iv);

                // Tapping an item opens GiftDetailActivity with this good's id as "good_id".
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity,GiftDetailActivity.class);
                        intent.putExtra("good_id",bean.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };

        // Empty-state setup failures are only printed, so the grid still gets its adapter.
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon); // 设置无内容时ICON
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGridView.setAdapter(adapter);




        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more raises the page before requesting; refresh resets it to 1 and clears
                // noReq, so the next response replaces the data instead of appending.
                adapter.nextpage++;
                getHttpData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                adapter.nextpage = 1;
                noReq = false;
                getHttpData();
            }
        });
        getHttpData();
        getShoppingcarCount();
    }



    @Event(value = {R.id.top_search,R.id.top_back_iv, R.id.shoping_fl}, type = View.OnClickListener.class)
    private void getEvent(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_search:
                animStartActivity(SearchActivity.class);
                break;
            case R.id.top_back_iv:
                animFinish();
                break;

            case R.id.shoping_fl: //购物车
                if (SpUtils.getBool(myActivity, "is_login")) {
                    animStartActivity(ShoppingCarActivity.class);
                } else {
                    animStartActivity(LoginActivity.class);
                }


                break;
        }
    }


    /**
     * Badge rules: hidden for 0 or less, the exact number for 1 to 99, and "99+" from 100 up (150
     * shows "99+").
     */
    public void setShopingcarCount(int count) {
        if (count > 0) {
            countTextview.setVisibility(View.VISIBLE);
            if (count < 10) {
                countTextview.setText("" + count);
            } else if (count >= 10 && count < 100) {
                countTextview.setText("" + count);
            } else if (count >= 100) {
                countTextview.setText("99+");
            }
        } else {
            countTextview.setVisibility(View.GONE);
        }
    }

    /**
     * Sends goodsType and the adapter's current page; the response is read as data.cartNum,
     * data.shopData.results and data.shopData.pageTotal.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            if(mFrom==0){
                ob.put("goodsType", "mxlw");
            }else{
                ob.put("goodsType", "zxlw");
            }
            ob.put("page", adapter.nextpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.START_NEW_GIFT_LIST, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        mList = new ArrayList<>();
                        JSONObject dataObject = (JSONObject) ob.get("data");
                        // getInt throws when cartNum is absent, and the outer catch then skips the
                        // whole page.
                        int cartNum = dataObject.getInt("cartNum");
                        JSONObject shopDataObject = (JSONObject) dataObject.get("shopData");
                        JSONArray jsonArray = (JSONArray) shopDataObject.get("results");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            GoodBean bean = new GoodBean();
                            bean = new Gson().fromJson(jsonObject.toString(), GoodBean.class);
                            mList.add(bean);
                        }
                        // Page 1 replaces the adapter's data and later pages append, so a refresh
                        // drops earlier pages.
                        if (adapter.nextpage == 1) {
                            adapter.resetData(mList);
                        } else {
                            adapter.addData(mList);
                        }
                        try {
                            // With pageTotal 3, loading page 3 disables load-more, and any earlier
                            // page enables it. If pageTotal is not an Integer, the cast throws and
                            // is caught, leaving load-more as it was.
                            int pageTotal = (Integer) shopDataObject.get("pageTotal");
                            if (adapter.nextpage == pageTotal) {
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both indicators are finished here because either a refresh or a load-more may
                // have started this request.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }



    /**
     * Runs only when logged in; it sends an empty object with the saved userToken and reads "data"
     * as an integer count for the badge.
     */
    public void getShoppingcarCount() {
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
                            JSONObject ob = new JSONObject(responseInfo);
                            int value = ob.getInt("data");
                            setShopingcarCount(value);
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }




    private XutilsImageLoader loader;


    /**
     * Returns null when no "userInfo" string is saved; otherwise Gson parses the saved JSON into a
     * UserBean.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }
}
