/*
 * Shows the user's footprint list of viewed goods in a RecyclerView with pull-to-refresh and load
 * more, fetched from the server page by page. initView sets up the title bar, adapter and refresh
 * listeners and requests the current page. getData posts the page number, clears the list when
 * that page is 1, appends the parsed results and notifies the adapter. page and total are shared
 * between the refresh callbacks and getData, and load more is switched off once page reaches the
 * server's page count.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.MineFrontPrintBean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MineFootPrintActivity extends BaseFragmentActivity {

    private AppTitleBar mAtb;

    // 足迹列表数据
    private ArrayList<MineFrontPrintBean> list = new ArrayList<>();
    /**
     * The adapter is built over list itself, so rows update by changing list and calling
     * notifyDataSetChanged.
     */
    private SimpleAdapter<MineFrontPrintBean> mAdapter;

    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout tr_refresh;
    private TextView tv_empty;

    /**
     * The page to request next: 1 on refresh, incremented on load more.
     */
    private int page = 1;
    /**
     * The page count from the last response's pageTotal, compared with page to decide whether load
     * more stays enabled.
     */
    private int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_foot_print);
        initView();
    }

    private void initView() {

        mAtb = (AppTitleBar) findViewById(R.id.app_title_bar);
        mAtb.setTitle("我的足迹");
        mAtb.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //init
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_zj_list);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tr_refresh = (TwinklingRefreshLayout) findViewById(R.id.tr_refresh);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new SimpleAdapter<MineFrontPrintBean>(this, list, R.layout.item_front_print) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, final MineFrontPrintBean data) {
                //data
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd");
                // foot_time is treated as epoch milliseconds and shown as month and day only.
                String format = sdf.format(new Date(data.foot_time));
                holder.setText(R.id.tv_foot_time, format);
                ImageView imageView = (ImageView) holder.getView(R.id.iv_front_print);
                String img = data.goods_image;
                if (!TextUtils.isEmpty(img)) {
                    // Only the first entry of a comma-separated image list is shown. Paths without
                    // an http prefix get Contants.IMAGE_HOST prepended; https paths pass that
                    // check unchanged.
                    String split = img.split(",")[0];
                    if (!split.startsWith("http")) {
                        split = Contants.IMAGE_HOST + split;
                    }
                    Tool.displayImage(split, imageView, R.drawable.default_grid_img, myActivity);
                } else {
                    // With no image, a fixed drawable is loaded instead.
                    Glide.with(myActivity).load(R.drawable.sbcj_pic).into(imageView);
                }
                holder.setText(R.id.tv_front_name, data.goods_name);
                holder.setText(R.id.tv_price_front, "￥" + data.goodsPrice);

                //click
                holder.getView(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //分享
                        AACom.showShare(myActivity, "心意礼物", data.goods_name, "", "");
                    }
                });
            }
        };
        mRecyclerView.setAdapter(mAdapter);

        // Loads the first page before the refresh listeners are attached.
        getData();

        tr_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                getData();
            }
        });
    }

    private void showEmpty() {
        tv_empty.setText("什么都没有哦");
        // The empty text is visible only when the list has no items after a load.
        tv_empty.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends page with the saved userToken and, on success, parses pageTotal and results.
     * onFinished stops both refresh spinners whether or not the call succeeded.
     */
    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", page);
            Ahttp httpRequest = new Ahttp(myActivity, Contants.getUserFrontPrint, jsonObject.toString(), SpUtils.getStr(myActivity, "userToken"));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.i("MineFootPrintActivity", "获取个人足迹信息:" + t);
                    if (!isError) {
                        try {
                            // Parses the callback's data field, read after super.onSuccess, rather
                            // than the raw response string t.
                            JSONObject data = new JSONObject(this.data);
                            total = data.getInt("pageTotal");
                            String listStr = data.getString("results");

                            ArrayList<MineFrontPrintBean> temp = new Gson().fromJson(listStr, new TypeToken<ArrayList<MineFrontPrintBean>>() {
                            }.getType());

                            // Page 1 discards the existing rows, so a refresh replaces them
                            // instead of duplicating them.
                            if (page == 1) {
                                list.clear();
                            }
                            list.addAll(temp);

                            // For example, page 2 of 3 keeps load more on, and page 3 of 3 turns
                            // it off.
                            tr_refresh.setEnableLoadmore(page < total);
                            mAdapter.notifyDataSetChanged();
                            showEmpty();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("MineFootPrintActivity", e.toString());
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    tr_refresh.finishRefreshing();
                    tr_refresh.finishLoadmore();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
