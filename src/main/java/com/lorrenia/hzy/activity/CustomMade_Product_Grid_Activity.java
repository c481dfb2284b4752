/*
 * Shows a two-column grid of goods for one category and pages through it from the server. onCreate
 * reads the title and category id from the intent and sizes the cells. It wires the grid adapter,
 * item clicks and pull-to-refresh, then loads the first page. adapter.nextpage is shared by the
 * refresh listeners and the request callback. Refresh sets it to 1 and load-more increments it
 * before reqData sends it as "page". The callback replaces the data on page 1 and appends it
 * otherwise. It enables load-more only while pages remain, and a failed load-more takes the
 * counter back. Tapping an item opens GiftDetailActivity with that item's id.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:显示产品列表
 */
@ContentView(R.layout.activity_custommade_product_grid)
public class CustomMade_Product_Grid_Activity extends BaseFragmentActivity {
    @ViewInject(R.id.gridview)
    GridView mGridView;

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;

    private AAComAdapter<ShopGoodsRes> adapter;

    /**
     * Category id sent as "classId" in every page request.
     */
    String subDataId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle(getIntent().getStringExtra("mytitle"));
        subDataId = getIntent().getStringExtra("SubDataId");
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Square cells: half of the screen width less 30dp, e.g. 1080px at density 3 gives (1080 -
        // 90) / 2 = 495px.
        double width = (mScreenWith - AAMethod.dip2px(myActivity, 30.0F)) / 2.0;
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) width,
                (int) width);
        adapter = new AAComAdapter<ShopGoodsRes>(myActivity,
                R.layout.item_custommad_product_grid_activity) {
            @Override
            public void convert(AAViewHolder holder, final ShopGoodsRes bean) {
                ImageView iv = holder.getImage(R.id.lift_iv);
                // One LayoutParams instance is applied to every cell image.
                iv.setLayoutParams(lp);//设置图片宽高
                holder.setText(R.id.sale_num_tv, "销量：" + bean.saleNum);
                holder.setText(R.id.name_tv, bean.goodsName);
                holder.setText(R.id.point_tv, "积分\t" + bean.goodsPoints);
                holder.setText(R.id.price_tv, "" + bean.goodsPrice);

                AAMethod.displayImage(holder.getImage(R.id.lift_iv),
                        Contants.IMAGE_HOST + "" + bean.goodsImage);
            }
        };
        // Failures in empty-state setup are only printed and do not stop the screen from loading.
        try {
            adapter.setEmptyAlert("什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_production);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(myActivity, GiftDetailActivity.class);
                intent.putExtra("good_id", ((ShopGoodsRes) adapter.getItem(position)).id);
                animStartActivity(intent);
            }
        });
        mGridView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                noReq = false;
                // The counter moves before the request; onFinished takes it back if that page
                // fails.
                adapter.nextpage++;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting to 1 makes the callback replace the list instead of appending.
                adapter.nextpage = 1;
                noReq = false;
                reqData();
            }
        });
        reqData();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.top_back_iv})
    private void getEvent(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.top_back_iv:
                animFinish();
                break;
        }
    }

    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("classId", subDataId);
            jsonObject.put("page", "" + adapter.nextpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String reqUrl = ConInterface.ShopGoodsTwoList;
        // Any non-null value of this extra selects the one-level list; otherwise the two-level
        // list is used.
        if (getIntent().getStringExtra("ShopGoodsOneList") != null) {
            reqUrl = ConInterface.ShopGoodsOneList;
        }
        // The list is requested with an empty token.
        Ahttp ahttp = new Ahttp(myActivity, reqUrl, jsonObject.toString(), "");
        // Captures the page this request asked for, since adapter.nextpage can change before the
        // callback runs.
        final int reqPage = adapter.nextpage;
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            // Set only on a successful response for this request, so onFinished can tell failure
            // from success.
            private boolean pageLoaded;

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    pageLoaded = true;
                    // Parses the base callback's data field; only results and pageTotal are read.
                    ShopGoods shopGoods = getGson().fromJson(data, ShopGoods.class);
                    if (adapter.nextpage == 1) {
                        adapter.resetData(shopGoods.results);
                    } else {
                        adapter.addData(shopGoods.results);
                    }
                    // Load more is turned off once nextpage reaches pageTotal.
                    if (adapter.nextpage >= shopGoods.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // E.g. a failed load-more of page 2 drops nextpage back to 1, so the next pull
                // asks for page 2 again. It is skipped if a refresh changed the counter meanwhile,
                // and page 1 is never decremented.
                if (!pageLoaded && reqPage > 1 && adapter.nextpage == reqPage) {
                    adapter.nextpage--;
                }
                // Both indicators are stopped because the same callback serves refresh and
                // load-more.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * Gson target for one page of the list response.
     */
    public class ShopGoods {
        public int end;
        public int page;
        public int pageSize;
        public int pageTotal;
        public List<ShopGoodsRes> results;
        public int start;
        public int total;
    }

    /**
     * One grid item; id is what a tap passes on as "good_id".
     */
    public class ShopGoodsRes {
        public String goodsImage;
        public String goodsName;
        public int goodsPoints;
        public double goodsPrice;
        public int id;
        public int saleNum;
    }

}
