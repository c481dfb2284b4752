/*
 * Lists custom shop orders of the signed-in user, filtered by a status derived from the screen
 * title passed in the "bundleData" extra. reqData sends the page number, user id and status, and
 * parses the reply into ShopCustom. Page 1 replaces the list and later pages append to it. The
 * adapter's nextpage is the shared paging cursor: refresh resets it to 1, load-more advances it,
 * and a failed load rolls it back. Each row opens Find_New_Demand_Detail_Activity for its order
 * id.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pm_item)
public class PM_Item_Activity extends BaseFragmentActivity {


    /**
     * Views are filled through xUtils annotations rather than findViewById, so they must be
     * injected before initView uses refresh_pm and lv_pm.
     */
    @ViewInject(R.id.lv_pm)
    ListView lv_pm;
    @ViewInject(R.id.refresh_pm)
    TwinklingRefreshLayout refresh_pm;

    String myTitle;
    AAComAdapter<Shop_Custom_Order_Bean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title drives both the title bar text and the status sent by reqData.
        myTitle = getIntent().getStringExtra("bundleData");
        initView();
        reqData();
    }

    private void initView() {

        mTitleBar.setTitle(myTitle);

        //刷新样式自定义
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        // Load-more starts off and is turned on only after a reply shows more pages exist.
        refresh_pm.setEnableLoadmore(false);
        refresh_pm.setHeaderView(headerView);
        refresh_pm.setOverScrollRefreshShow(false);

        adapter = new AAComAdapter<Shop_Custom_Order_Bean>(myActivity, R.layout.fragment_find_new_demand_item) {
            @Override
            public void convert(AAViewHolder holder, final Shop_Custom_Order_Bean mt) {
                holder.setText(R.id.tv_username, mt.getUserName());
                // Shows the bid count, e.g. 5 becomes "5人参与 | 投标" with tabs around the bar.
                holder.setText(R.id.tv_num_tb, mt.getNum() + "人参与\t|\t投标");
                holder.setText(R.id.tv_product_name, mt.getOrderName());
                holder.setText(R.id.tv_ys, "预算：" + mt.getPrice());
                holder.setText(R.id.tv_work_date, "工期：" + mt.getCircle() + "天");
                holder.setText(R.id.tv_introduce_demand, mt.getRemark());
                holder.setText(R.id.tv_bzj, "悬赏金：" + AAMethod.get2price(mt.getBond()) + "元");
                ImageView iv_customer_avatar = holder.getImage(R.id.iv_customer_avatar);
                // A null avatar makes startsWith throw; catching it lets binding go on, so the
                // row's click listener is still set.
                try {
                    if (mt.getAvatar().startsWith("http")) {
                        AACom.displayHeaderImage(iv_customer_avatar, mt.getAvatar());
                    } else {
                        AACom.displayHeaderImage(iv_customer_avatar, Contants.IMAGE_HOST + mt.getAvatar());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The whole row opens the detail screen, passing the order id as a string extra
                // "myId".
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, Find_New_Demand_Detail_Activity.class);
                        intent.putExtra("myId", "" + mt.getId());
                        animStartActivity(intent);
                    }
                });
            }
        };
        lv_pm.setAdapter(adapter);
        lv_pm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                animStartActivity(Find_New_Demand_Detail_Activity.class);
            }
        });


        refresh_pm.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Asks for the next page; if the request fails, onFinished moves the cursor back.
                adapter.nextpage++;
                noReq = false;

                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, so the next success replaces the list.
                adapter.nextpage = 1;
                noReq = false;

                reqData();

            }
        });
    }

    public void reqData() {

        JSONObject jsonObject = new JSONObject();
        try {
            // The page number is sent as a string.
            jsonObject.put("page", adapter.nextpage + "");
            jsonObject.put("userId", SpUtils.getUserInfo(myActivity).getId());

            // Title to status: 已完成 → "3", 进行中 → "1", 中标 → "2". Any other title keeps the default
            // "1".
            String mystatus = "1";//1进行中2中标3已完成;

            if (myTitle.equals("已完成")) {
                mystatus = "3";
            }
            if (myTitle.equals("进行中")) {
                mystatus = "1";
            }
            if (myTitle.equals("中标")) {
                mystatus = "2";
            }

            jsonObject.put("status", mystatus);//1进行中2中标3已完成
        } catch (Exception e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(myActivity, ConInterface.ShopCustomOrderByUserId, jsonObject.toString(), SpUtils.getUserToken(myActivity));

        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            // A new callback is made for each request, so loaded starts false every time and
            // records only this request's success.
            boolean loaded;

            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    loaded = true;
                    ShopCustom shopCustom = PM_Item_Activity.this.getGson().fromJson(data, ShopCustom.class);
                    // Page 1 replaces the rows; any later page is added after the rows already
                    // shown.
                    if (adapter.nextpage == 1) {
                        adapter.resetData(shopCustom.pageData.results);
                    } else {
                        adapter.addData(shopCustom.pageData.results);
                    }

                    // Load more is turned off when the page just loaded reaches pageTotal, so
                    // page 3 of 3 disables it. With a pageTotal of 0, page 1 disables it too.
                    if (adapter.nextpage >= shopCustom.pageData.pageTotal) {
                        refresh_pm.setEnableLoadmore(false);
                    } else {
                        refresh_pm.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Rolls back a failed load-more so the same page is asked for again. For example,
                // going from page 2 to 3 and failing leaves nextpage at 2. Page 1 is never
                // lowered.
                if (!loaded && adapter.nextpage > 1) {
                    adapter.nextpage--;
                }

                // Both indicators are stopped, since either a refresh or a load-more may have
                // started this request.
                refresh_pm.finishLoadmore();
                refresh_pm.finishRefreshing();

            }
        });
    }

    /**
     * Gson target for the reply's data; field names must match the JSON keys.
     */
    public class ShopCustom {
        public MyPageData pageData;
        public int zbsum;//中标
        public int jxzsum;//进行中
        public int ywcsum;//已完成
    }

    public class MyPageData {
        public int page;
        public int pageSize;
        public int pageTotal;
        public int start;
        public int end;
        public int total;
        public List<Shop_Custom_Order_Bean> results = new ArrayList<>();
    }
}
