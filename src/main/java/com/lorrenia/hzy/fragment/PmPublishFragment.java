/*
 * Lists the orders the current user has published in a RecyclerView, one page at a time, from
 * ConInterface.GetMyShopCustomOrderList. onViewCreated sets up the views, the adapter and the
 * refresh listeners, but it does not send a request. Rows arrive only through the public getData
 * or a refresh or load-more gesture, and the gestures pass PMPublishActivity.STATUS. getData edits
 * mList in place, which is the same list the SimpleAdapter renders, and then notifies the adapter.
 * Each row's action button opens the edit screen, the detail screen or a payment view, depending
 * on that row's own status.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Find_New_Demand_Detail_Activity;
import com.lorrenia.hzy.activity.Find_New_Demand_Edit_Activity;
import com.lorrenia.hzy.activity.PMPublishActivity;
import com.lorrenia.hzy.activity.PMPublishDetailActivity;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PmPublishFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private TwinklingRefreshLayout mRefresh;

    /**
     * Empty-state text that showEmpty toggles after every request finishes.
     */
    private TextView mTvEmpty;

    private SimpleAdapter<Shop_Custom_Order_Bean> mAdapter;

    /**
     * This exact list instance is handed to SimpleAdapter, so it is only cleared and appended to.
     * Assigning a new list would leave the adapter rendering the old one.
     */
    private ArrayList<Shop_Custom_Order_Bean> mList = new ArrayList<>();

    /**
     * The next page to request: onRefresh resets it to 1, onLoadMore adds 1, and getData sends it
     * as a string.
     */
    private int page = 1;

    private boolean hadReq = false;
    private DecimalFormat formatter = new DecimalFormat("0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pm_publish, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_RecyclerView);
        mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(myActivity));
        mAdapter = new SimpleAdapter<Shop_Custom_Order_Bean>(myActivity, mList, R.layout.item_mine_project) {

            @Override
            protected void onBindViewHolder(ViewHolder holder, final Shop_Custom_Order_Bean data) {
                // 图片
                ImageView iv_customer_avatar = (ImageView) holder.getView(R.id.img_product);
                String path = data.getAvatar();
                if (TextUtils.isEmpty(path)) {
                    Glide.with(myActivity).load(R.drawable.default_grid_img).into(iv_customer_avatar);
                } else {
                    // A path without the "http" prefix is joined to Contants.IMAGE_HOST, so
                    // "b.png" becomes IMAGE_HOST + "b.png".
                    path = path.startsWith("http") ? path : Contants.IMAGE_HOST + path;
                    Glide.with(myActivity).load(path).error(R.drawable.default_grid_img)
                            .placeholder(R.drawable.default_grid_img).into(iv_customer_avatar);
                }
                ImageView imageVip = (ImageView) holder.getView(R.id.img_vip);
                // The VIP badge appears only for roles starting with "1". Its image comes from
                // PMPublishActivity.RANK, so every visible badge looks the same.
                imageVip.setVisibility(data.getRole().startsWith("1") ? View.VISIBLE : View.GONE);
                Tool.setImageVip(PMPublishActivity.RANK, imageVip);
                ImageView imageView = (ImageView) holder.getView(R.id.buy_img);
                // Type "0" gets one tender label and any other type gets the second label; the
                // icon is buy_img in both cases.
                holder.setText(R.id.caigouzhaobaio, "0".equals(data.getType()) ? "设计招标" : "采购招标");
                imageView.setBackgroundResource(R.drawable.buy_img);

                String strRole = data.getRole();
                holder.setText(R.id.name, data.getUserName());
                // Role codes map as follows: "3", "1" and "2" each have their own label, and
                // anything else gets the fourth. In PM_Fragment_1, by contrast, it is "0" that
                // selects the ordinary-user label.
                holder.setText(R.id.trade, strRole.startsWith("3") ? "普通用户" : strRole.startsWith("1") ? "设计师"
                        : strRole.startsWith("2") ? "企业用户" : "大客户");
                holder.setText(R.id.company, data.getOrderName());
                holder.setText(R.id.xq_content, "需求：" + (data.getRemark() == null ? "" : data.getRemark()));
                // This progress label depends on the activity-wide STATUS, not on the row's own
                // status.
                holder.setText(R.id.zhaobiao_count, "2".equals(PMPublishActivity.STATUS) ? "进行中" : "已完成");
                holder.setText(R.id.yusuan, "预算：" + data.getPrice());
                holder.setText(R.id.gongqi, "工期：" + data.getCircle() + "天");

                final String status = data.getStatus();
                TextView look_info = (TextView) holder.getView(R.id.look_info);
                // 可修改的需求（1、2、4）进入编辑；定制成品与审核失败（6、7）看中标作品
                final boolean edit = java.util.Arrays.asList("1", "2", "4").contains(status);
                // Button text follows the row status: "5" shows the payment label, "1", "2" and
                // "4" show the edit label, and all others show the details label. For example,
                // status "6" shows the details label.
                look_info.setText("5".equals(status) ? "确认付款" : edit ? "编辑" : "查看详情");
                look_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(myActivity, PMPublishDetailActivity.class);
                        // The default target is PMPublishDetailActivity. Status "5" adds the
                        // integer extra isPay = 5 so that screen can tell a payment request apart.
                        if ("5".equals(status)) {
                            i.putExtra("isPay", 5);
                        }

                        i.putExtra("status", PMPublishActivity.STATUS);
                        i.putExtra("type", "wdfb");
                        i.putExtra("id", data.getId());
                        if (edit) {
                            // The edit branch replaces the whole intent, so the isPay, status,
                            // type and id extras are dropped. The edit screen receives the entire
                            // bean serialized with Gson instead.
                            i = new Intent(myActivity, Find_New_Demand_Edit_Activity.class).putExtra("Shop_Custom_Order_Bean", AACom.getGson().toJson(data));
                        } else if ("6".equals(status) || "7".equals(status)) {
                            // Statuses "6" and "7" open the demand detail screen with the id as a
                            // string under "myId". Other statuses, such as "3" or "5", keep the
                            // default intent.
                            i = new Intent(myActivity, Find_New_Demand_Detail_Activity.class).putExtra("myId", data.getId() + "");
                        }
                        animStartActivity(i);
                    }
                });

                // A row click ignores the row status and always opens PMPublishDetailActivity with
                // id, status and type, and never with isPay.
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        i.setClass(myActivity, PMPublishDetailActivity.class);
                        i.putExtra("id", data.getId());
                        i.putExtra("status", PMPublishActivity.STATUS);
                        i.putExtra("type", "wdfb");
                        animStartActivity(i);
                    }
                });

            }
        };

        mRecyclerView.setAdapter(mAdapter);

        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Both gestures read PMPublishActivity.STATUS at the moment of the gesture, not
                // the status most recently passed to getData.
                page = 1;
                getData(PMPublishActivity.STATUS);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page += 1;
                getData(PMPublishActivity.STATUS);
            }
        });
    }

    private void showEmpty() {
        mTvEmpty.setText("什么都没有哦");
        // Runs from onFinished, so after a failed request the view reflects whatever mList still
        // holds from earlier pages.
        mTvEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts userId, page and status, using PMPublishActivity.TK as the fourth Ahttp argument. The
     * status parameter goes into the request body, while the log line reads
     * PMPublishActivity.STATUS.
     */
    public void getData(String status) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", PMPublishActivity.USER_ID);
            jsonObject.put("page", "" + page);
            jsonObject.put("status", status);
            Ahttp ahttp = new Ahttp(getActivity(), ConInterface.GetMyShopCustomOrderList,
                    jsonObject.toString(), PMPublishActivity.TK);
            ahttp.send(new ArequestCallBack<String>(getActivity(), ahttp) {

                @Override
                public void onSuccess(String res) {
                    // super.onSuccess fills the inherited isError and data fields that are read
                    // below.
                    super.onSuccess(res);
                    Log.i("PmPublishFragment",
                            "个人发布项目:" + ("2".equals(PMPublishActivity.STATUS) ? "进行中" : "已经完成") + res);
                    if (!isError) {
                        hadReq = true;
                        try {
                            // The inherited data field is parsed here, not res. Its pageData entry
                            // is itself a JSON string, so it is parsed a second time.
                            JSONObject object = new JSONObject(data);
                            JSONObject pageData = new JSONObject(object.getString("pageData"));
                            int pageTotal = pageData.getInt("pageTotal");
                            ArrayList<Shop_Custom_Order_Bean> temp = AACom.getGson().fromJson(
                                    pageData.getString("results"),
                                    new TypeToken<ArrayList<Shop_Custom_Order_Bean>>() {
                                    }.getType());
                            // Clearing the list on page 1 makes a refresh replace the rows instead
                            // of appending to them.
                            if (page == 1) {
                                mList.clear();
                            }
                            mList.addAll(temp);
                            // Load-more stays on while page is below pageTotal. For example,
                            // with pageTotal 3 it turns off once page 3 has been fetched.
                            mRefresh.setEnableLoadmore(page < pageTotal);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A malformed response leaves mList and the load-more state as they
                            // were; onFinished still stops the indicators.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both indicators are stopped because either gesture may have started this
                    // request, and then the empty view is updated to match mList.
                    mRefresh.finishLoadmore();
                    mRefresh.finishRefreshing();
                    showEmpty();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
