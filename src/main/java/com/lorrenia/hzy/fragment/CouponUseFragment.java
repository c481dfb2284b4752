/*
 * Lists the user's coupons of state 2 with used-style card backgrounds and writes the unused and
 * used totals into the two tab titles of CouponActivity. The request body and response handling
 * match the state-1 list except for the state value. The list is replaced on every response, with
 * no paging.
 */
package com.lorrenia.hzy.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.CouponActivity;
import com.lorrenia.hzy.bean.CouponBean;
import com.lorrenia.hzy.bean.CouponBean_Item;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class CouponUseFragment extends BaseFragment {
    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;
    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;
    AAComAdapter<CouponBean_Item> adapter;
    private ArrayList<CouponBean_Item> mList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_nouse,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No request is made here. Within this class initListData runs only from pull-to-refresh,
        // so a first load relies on that or on an outside call to the public method.
        initView();
    }

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);
        adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_coupon) {
            @Override
            public void convert(AAViewHolder holder, CouponBean_Item mt) {
                // Each card gets the used-style left and right backgrounds, set again on every
                // bind.
                holder.getView(R.id.left_ly).setBackgroundResource(R.drawable.coupon_use_left);
                holder.getView(R.id.right_ly).setBackgroundResource(R.drawable.coupon_use_right);
                holder.setText(R.id.price_tv,mt.getVoucher_price()+"");
                holder.setText(R.id.content_tv,"满"+mt.getVoucher_limit()+"可用");
                // The description fills the title view.
                holder.setText(R.id.title_tv,mt.getVoucher_desc());
                // Dates use yyyy.MM.dd, joined by a hyphen after the 有效期 prefix.
                holder.setText(R.id.time_tv,"有效期"+Tool.getTime(mt.getStart_date(),"yyyy.MM.dd") +"-"+Tool.getTime(mt.getEnd_date(),"yyyy.MM.dd"));
            }
        };
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        coupon_listview.setAdapter(adapter);
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Results are one list with no paging, so load-more stays off.
        coupon_refresh.setEnableLoadmore(false);
        coupon_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refresh_new_demand) {
                // noReq on the host activity is cleared before each refresh request.
                myActivity.noReq = false;
                initListData();
            }
        });

    }

    public void initListData() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("counting","1");
                // State 2 selects these coupons, where the state-1 list sends 1; counting "1" is
                // sent by both.
                obj.put("state",2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The request is sent even if putting a field failed.
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Mine_Coupon, obj.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest){
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    if (!isError){
                        System.out.println(data+"返回的数据");
                        CouponBean couponBean = AACom.getGson().fromJson(data, CouponBean.class);
                        mList = couponBean.getList();
                        // Replaces the list before the counts are read, so a counts failure still
                        // shows the new items.
                        adapter.resetData(mList);
                        try {
                            // Both default to 0. A failure on used after unused was read keeps the
                            // unused value and leaves used at 0.
                            int unused=0,used=0;
                            if(couponBean.getCounts()!=null){
                                try {
                                    unused=couponBean.getCounts().get("unused").getAsInt();
                                    used=couponBean.getCounts().get("used").getAsInt();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            ((TextView)((CouponActivity)myActivity).tab_head_coupon.getTabAt(0)).setText("未使用（"+unused+"）");
                            ((TextView)((CouponActivity)myActivity).tab_head_coupon.getTabAt(1)).setText("已使用（"+used+"）");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Stops both spinners after success or failure.
                    coupon_refresh.finishRefreshing();
                    coupon_refresh.finishLoadmore();
                }
            });
    }
}
