/*
 * Lists the user's cash e-coupons (request type 0) in a pull-to-refresh list without paging, and
 * writes the cash and gift-package counts into the host's tab titles. onViewCreated builds the
 * adapter in initView and then calls initListData, and pull-to-refresh calls initListData again.
 * Each response replaces the whole list, and any missing count is shown as 0. The host must be an
 * ElectricCouponActivity for the tab titles to change; otherwise the cast fails and the exception
 * is only printed.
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
import com.lorrenia.hzy.activity.ElectricCouponActivity;
import com.lorrenia.hzy.bean.CouponBean_Item;
import com.lorrenia.hzy.bean.ElectricCouponBean;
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
import java.util.List;

import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class ElectricCouponCashFragment extends BaseFragment {
    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;

    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;

    AAComAdapter<CouponBean_Item> adapter;
    private List<CouponBean_Item> mList = new ArrayList<>();

    public ElectricCouponCashFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_nouse, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();

        initListData();
    }

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);

        adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_electric_coupon) {

            @Override
            public void convert(AAViewHolder holder, CouponBean_Item mt) {
                holder.setText(R.id.price_tv, "" + mt.getBalance());
                holder.setText(R.id.content_tv, mt.getDescs());
                holder.setText(R.id.time_tv, "有效期" + Tool.getTime(mt.getStart_date(), "yyyy.MM.dd") + "-"
                        + Tool.getTime(mt.getEnd_date(), "yyyy.MM.dd"));
                TextView use_btn = holder.getTextView(R.id.use_btn);
                if (mt.getOverdue() == 0) {
                    use_btn.setEnabled(false);
                    holder.getImage(R.id.overdue_iv).setVisibility(View.GONE);
                } else {
                    use_btn.setEnabled(true);
                    holder.getImage(R.id.overdue_iv).setVisibility(View.VISIBLE);
                }

                if (mt.getState() == 0) {//未使用
                    use_btn.setText("未使用");
                } else {//已使用
                    use_btn.setText("已使用");
                    holder.getImage(R.id.overdue_iv).setVisibility(View.GONE);
                }
            }
        };
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // setAdapter is outside the try, so the list gets its adapter even if the empty-view setup
        // throws.
        coupon_listview.setAdapter(adapter);
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
        });
        // Load-more is off because one request returns the whole list.
        coupon_refresh.setEnableLoadmore(false);
        coupon_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refresh_new_demand) {
                myActivity.noReq = false;
                initListData();
            }
        });
    }

    public void initListData() {
        JSONObject obj = new JSONObject();
        try {
            // If building the body throws, the exception is printed and the request still goes out
            // with the fields added so far.
            obj.put("userId", SpUtils.getUserInfo(myActivity).getId());
            obj.put("countint", "1");
            obj.put("type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike the gift-package list, this request sends an empty token.
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Mine_Electronic_Coupon, obj.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    System.out.println(data + "返回的数据");
                    // The response is mapped to ElectricCouponBean, and its list replaces the
                    // adapter's rows.
                    ElectricCouponBean couponBean = AACom.getGson().fromJson(data, ElectricCouponBean.class);
                    mList = couponBean.getList();
                    adapter.resetData(mList);

                    try {
                        int cash = 0;
                        int goods = 0;
                        // If "cash" is missing, get returns null and getAsInt throws before goods
                        // is read, so both tabs show 0 even when a goods count was sent.
                        if (couponBean.getCounts() != null) {
                            try {
                                cash = couponBean.getCounts().get("cash").getAsInt();
                                goods = couponBean.getCounts().get("goods").getAsInt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((TextView) ((ElectricCouponActivity) myActivity).tab_head_coupon.getTabAt(0)).setText("现金券（" + cash + "）");
                        ((TextView) ((ElectricCouponActivity) myActivity).tab_head_coupon.getTabAt(1)).setText("礼包劵（" + goods + "）");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Both indicators are closed, although only refresh can start a request here
                // because load-more is disabled.
                coupon_refresh.finishRefreshing();
                coupon_refresh.finishLoadmore();
            }
        });
    }
}
