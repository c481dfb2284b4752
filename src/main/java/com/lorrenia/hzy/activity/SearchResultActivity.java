/*
 * Shows the goods that match a search keyword in a grid, with pull-to-refresh and load-more.
 * onCreate reads the keyword from the "SearchKey" extra and shows it as the title, builds the cell
 * adapter and requests page 1. After that, the refresh listener drives getHttpData by changing
 * adapter.nextpage. That field is the only page counter; the request body, the response handler
 * and the rollback in onFinished all read it. Each reply restarts or extends the adapter data and
 * switches load-more on or off from the page total. collectGood posts a favourite request and
 * raises a checkbox counter when it succeeds.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.NewGoodsBean;
import com.lorrenia.hzy.bean.SearchGoodsList;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * onCreate uses the annotated fields right after super.onCreate and never calls the xUtils
 * injector itself.
 */
@ContentView(R.layout.activity_result)
public class SearchResultActivity extends BaseFragmentActivity {
    @ViewInject(R.id.gridview)
    GridView mGridView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    private AAComAdapter<NewGoodsBean> adapter;
    private XutilsImageLoader loader;
    private UserBean mUserBean;
    private ArrayList<GoodBean> mList = new ArrayList<>();
    private String key;
    /**
     * Formats with at least one integer digit and exactly two decimals, e.g. 5 gives "5.00" and
     * 0.5 gives "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserBean = getUserInfo();
        key = getIntent().getStringExtra("SearchKey");

        // The keyword can be any length, so the title is held to one line and cut with an ellipsis
        // at the end.
        mTitleBar.setTitle(key);
        mTitleBar.getTitle().setLines(1);
        mTitleBar.getTitle().setEllipsize(TextUtils.TruncateAt.END);
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        loader = new XutilsImageLoader();
        adapter = new AAComAdapter<NewGoodsBean>(this, R.layout.my_mall_good_item) {

            @Override
            public void convert(AAViewHolder holder, final NewGoodsBean mt) {
                ImageView cover_iv = holder.getImage(R.id.cover_iv);
                ViewGroup.LayoutParams layoutParams = cover_iv.getLayoutParams();
                // Each cell takes half of the screen width left after 30dp, and the height is set
                // equal to make a square; e.g. a 1080px screen at 3x density gives (1080 - 90) / 2
                // = 495px per side.
                layoutParams.width = (AAMethod.getScreenWidth(myActivity) - DensityUtil.dip2px(30.0f)) / 2;
                layoutParams.height = layoutParams.width;
                cover_iv.setLayoutParams(layoutParams);
                cover_iv.setScaleType(ImageView.ScaleType.FIT_XY);
                // An empty path shows the default drawable, a path starting with "http" is used as
                // it is, and any other path gets IMAGE_HOST put in front.
                if (!TextUtils.isEmpty(mt.goodsImage)) {
                    if (mt.goodsImage.startsWith("http")) {
                        Tool.displayImage(mt.goodsImage, cover_iv, R.drawable.default_goods, SearchResultActivity.this);
                    } else {
                        Tool.displayImage(Contants.IMAGE_HOST + mt.goodsImage, cover_iv, R.drawable.default_goods, SearchResultActivity.this);
                    }
                } else {
                    cover_iv.setImageResource(R.drawable.default_goods);
                }
                holder.setText(R.id.zan_tv, "销量" + "：" + mt.saleNum);
                holder.setText(R.id.name_tv, mt.goodsName);
                holder.setText(R.id.price_tv, "¥" + df.format(mt.goodsPrice));
                holder.setText(R.id.coin_tv, "积分" + ":" + df.format(mt.goodsPoints));
                // The listener is set again on every bind, so a reused cell opens the detail page
                // of the good it shows now.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //商品详情
                        Intent intent = new Intent(myActivity, GoodDetailActivity.class);
                        intent.putExtra("good_id", mt.id);
                        animStartActivity(intent);
                    }
                });
            }

        };
        mGridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                noReq = false;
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
        adapter.nextpage = 1;
        getHttpData();

    }

    @Event(type = View.OnClickListener.class
            , value = {R.id.top_back_iv})
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.top_back_iv:
                animFinish();
                break;
        }
    }

    /**
     * Callers must set adapter.nextpage before calling, because the body is built from it, the
     * login flag and the keyword. A logged-out user sends an empty userId. A JSONException is only
     * printed, and the request still goes out with the fields put so far.
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        try {
            if (SpUtils.getBool(myActivity, "is_login")) {
                ob.put("userId", SpUtils.getUserInfo(this).getId());
            } else {
                ob.put("userId", "");
            }
            ob.put("goodsName", key);
            ob.put("page", adapter.nextpage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.SEARCH_GOODS_LIST, ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            // Each request gets a new callback, so this flag starts false every time; it turns
            // true only after a non-error reply has been applied.
            private boolean loaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    // data.results feeds the adapter and data.pageTotal decides load-more; page 1
                    // goes to resetData and later pages go to addData.
                    SearchGoodsList moreGoodsList = AACom.getGson().fromJson(responseInfo, SearchGoodsList.class);
                    if (adapter.nextpage == 1) {
                        adapter.resetData(moreGoodsList.data.results);
                    } else {
                        adapter.addData(moreGoodsList.data.results);
                    }
                    // onFinished reads this flag to decide whether to roll the page back; e.g.
                    // with pageTotal 3, applying page 3 also turns load-more off below.
                    loaded = true;
                    // Load-more is disabled once the loaded page reaches or passes pageTotal;
                    // otherwise it stays on.
                    if (adapter.nextpage >= moreGoodsList.data.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // If page N above 1 was not applied, nextpage goes back to N - 1 so the next
                // load-more asks for N again; page 1 is never lowered. Both finish calls run on
                // every outcome, so they end whichever animation started the request.
                if (!loaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Returns null when no "userInfo" string is stored, and otherwise whatever Gson builds from
     * the stored JSON.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    /**
     * 收藏商品
     */
    public void collectGood(final NewGoodsBean good, final CheckedTextView chtv) {
        // Sends good.id with the stored user token. On a non-error reply it marks the good as
        // followed, checks the view and adds one to the number in its text. Empty text counts as 0
        // and becomes "1", and "7" becomes "8". Text that is not an integer makes Integer.valueOf
        // throw NumberFormatException.
        JSONObject ob = new JSONObject();
        try {
            ob.put("goodsId", good.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        noReq = true;
        Ahttp ahttp = new Ahttp(myActivity, Contants.COLLECT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    good.isfollow = true;
                    chtv.setChecked(true);
                    String trim = chtv.getText().toString().trim();
                    if (TextUtils.isEmpty(trim)) {
                        chtv.setText("1");
                    } else {
                        chtv.setText(Integer.valueOf(trim) + 1 + "");
                    }
                    AAToast.toastShow(myActivity, "已收藏");
                }
            }

        });
    }
}
