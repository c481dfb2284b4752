/*
 * Lists the user's e-card exchange records in a RecyclerView with pull-to-refresh and load-more.
 * The page field is the shared cursor. The refresh listeners change it, getData sends it, the
 * success callback uses it to clear or append to mList, and onFinished may roll it back. Each
 * request captures its own page number. A rollback only happens if no other request has changed
 * page since this one started. Load-more is turned on or off from the server's pageTotal after
 * each successful page.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.EcardExchange;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.AppTitleBar;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcardExchangeActivity extends BaseFragmentActivity {
    /**
     * The adapter is built over this list, and it is only ever cleared or added to in place, so
     * the adapter always sees the current rows.
     */
    private ArrayList<EcardExchange> mList = new ArrayList<EcardExchange>();
    private SimpleAdapter<EcardExchange> mAdapter;
    private RecyclerView mExchangeList;
    private int page = 1;
    private TwinklingRefreshLayout mRefresh;
    private AppTitleBar mAppTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecard_exchange);
        initView();
    }

    private void initView() {

        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mAppTitleBar.setTitle("兑换明细");
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.mExchangeList = (RecyclerView) findViewById(R.id.exchange_list);
        this.mRefresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mExchangeList.setLayoutManager(manager);
        mExchangeList.setHasFixedSize(true);
        // Binds one record. A goodsImage that doesn't start with "http" is treated as a path and
        // prefixed with Contants.IMAGE_HOST. An empty one shows the default grid image.
        mAdapter = new SimpleAdapter<EcardExchange>(myActivity, mList, R.layout.iitem_record_detail) {

            @Override
            protected void onBindViewHolder(com.lorrenia.hzy.adapter.ViewHolder holder, EcardExchange data) {
                ImageView img = (ImageView) holder.getView(R.id.iv_dh_img);
                String goodsImage = data.goodsImage;
                if (TextUtils.isEmpty(goodsImage)) {
                    Glide.with(myActivity).load(R.drawable.default_grid_img).into(img);
                } else {
                    if (!goodsImage.startsWith("http")) {
                        goodsImage = Contants.IMAGE_HOST + goodsImage;
                    }
                    Tool.displayImage(goodsImage, img, R.drawable.default_grid_img, myActivity);
                }
                holder.setText(R.id.tv_dh_name, data.description);
                // An empty goods_price is shown as "￥0.00" rather than a bare currency sign.
                holder.setText(R.id.tv_dh_xf_num,"￥"+(TextUtils.isEmpty(data.goods_price)?"0.00":data.goods_price));
                // Every row here is an exchanged record, so the state label is always made visible
                // with the same text.
                holder.getView(R.id.tv_exchange_state).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_exchange_state, "已兑换");
            }

        };
        mExchangeList.setAdapter(mAdapter);
        // Loads page 1 straight away, before the refresh listener is attached.
        getData();
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Back to page 1, so the success callback clears mList before adding the new rows.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is incremented before the request. A failed load-more steps it back,
                // so the same page is requested again.
                page++;
                getData();
            }
        });
    }

    private void getData() {
        try {
            JSONObject obj = new JSONObject();
            // Unlike the withdrawal list, page is sent here as a JSON number.
            obj.put("page", page);
            // Snapshot of the page this request asks for, so onFinished can tell whether page
            // still refers to this request.
            final int requestPage = page;
            Ahttp httpRequest = new Ahttp(myActivity, Contants.RECHANGE_ECARD_RECODE, obj
                    .toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                // Set only after the page has been parsed and shown. A JSONException while parsing
                // leaves it false.
                private boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("CouponActivity", "电子券兑换记录：" + res);
                    if (isError) {
                        return;
                    }
                    try {
                        // The data payload is parsed for pageTotal and the results array, and the
                        // array is turned into EcardExchange objects with Gson.
                        JSONObject resJson = new JSONObject(data);
                        int pageTotal = resJson.getInt("pageTotal");
                        ArrayList<EcardExchange> temp = new Gson().fromJson(resJson.getString("results"),
                                new TypeToken<ArrayList<EcardExchange>>() {}.getType());
                        // Checks the live page field: on page 1 old rows are dropped, and on any
                        // later page new rows are appended.
                        if (page==1){
                            mList.clear();
                        }
                        mList.addAll(temp);
                        // Load-more stays on while page < pageTotal, so it turns off with the
                        // last page.
                        mRefresh.setEnableLoadmore(page < pageTotal);
                        mAdapter.notifyDataSetChanged();
                        loaded = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Example: load-more raises page from 2 to 3 and the request fails, so
                    // requestPage is 3 and page goes back to 2. If a refresh has set page to 1 in
                    // the meantime, page no longer equals 3 and is left alone.
                    if (!loaded && requestPage > 1 && page == requestPage) {
                        page--;
                    }
                    // Both indicators are stopped because either gesture may have started the
                    // request.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

}
