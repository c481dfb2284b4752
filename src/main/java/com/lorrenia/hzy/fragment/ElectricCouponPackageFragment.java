/*
 * Shows the user's gift-package electronic coupons in a pull-to-refresh list and lets a usable
 * coupon be redeemed on a web page. initView, run from onViewCreated, builds the row adapter, the
 * item click handler and the refresh listener. initListData posts the user id to the coupon
 * endpoint, hands the parsed list to the adapter and writes the cash and gift counts into the tab
 * labels of the host ElectricCouponActivity. The list is loaded by a pull-to-refresh, or when a
 * redemption started from the list returns RESULT_OK under request code 11.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.ElectricCouponActivity;
import com.lorrenia.hzy.activity.RechangeEcardWap;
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

/**
 * @Description: 电子券礼包fragment
 */

public class ElectricCouponPackageFragment extends BaseFragment {
    /**
     * Shared by the row binding, by the click handler, which reads its mDatas by position, and by
     * initListData, which refills it.
     */
    AAComAdapter<CouponBean_Item> adapter;
    /**
     * Replaced, not appended to, on every successful load; it starts empty, so the list shows the
     * empty-state view until data arrives.
     */
    private List<CouponBean_Item> mList = new ArrayList<>();


    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;

    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;

    public ElectricCouponPackageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon_nouse, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs the inflated view and its list and refresh layout, so it runs here and
        // not before onCreateView returns.
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The gift header replaces the refresh layout's default pull-down header.
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);

        //初始化适配器
        adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_electric_coupon) {
            @Override
            public void convert(AAViewHolder holder, CouponBean_Item mt) {
                // The balance is joined with an empty string only to turn the number into text;
                // the validity line is 有效期 followed by the start and end dates in yyyy.MM.dd form,
                // joined by a dash.
                holder.setText(R.id.price_tv, mt.getBalance() + "");
                holder.setText(R.id.content_tv, mt.getDescs());
                holder.setText(R.id.time_tv, "有效期" + Tool.getTime(mt.getStart_date(), "yyyy.MM.dd") + "-" + Tool.getTime(mt.getEnd_date(), "yyyy.MM.dd"));
                TextView use_btn = holder.getTextView(R.id.use_btn);
                ImageView overdue_iv = holder.getImage(R.id.overdue_iv);
                holder.setText(R.id.content_tv, mt.getDescs());
                // An overdue value of 0 disables the button and hides the overdue stamp; any other
                // value enables it and shows the stamp, which a used coupon hides again further
                // down.
                if (mt.getOverdue() == 0) {
                    use_btn.setEnabled(false);
                    holder.getImage(R.id.overdue_iv).setVisibility(View.GONE);
                } else {
                    use_btn.setEnabled(true);
                    holder.getImage(R.id.overdue_iv).setVisibility(View.VISIBLE);
                }
                // Rows are recycled, so the button's original text colors are saved once in a tag
                // keyed by R.id.use_btn and restored on every bind; without this a recycled row
                // would keep the hint_white color set for an overdue coupon.
                if (use_btn.getTag(R.id.use_btn) == null) {
                    use_btn.setTag(R.id.use_btn, use_btn.getTextColors());
                }
                use_btn.setTextColor((ColorStateList) use_btn.getTag(R.id.use_btn));
                // State 0 shows 立即使用 with a yellow background when overdue is 0, or a white
                // background and hint_white text otherwise; any other state shows 已使用 on a white
                // background.
                if (mt.getState() == 0) {
                    use_btn.setText("立即使用");
                    if (mt.getOverdue() == 0) { //未逾期
                        use_btn.setBackgroundResource(R.drawable.button_yellow);
                    } else {    //逾期
                        use_btn.setBackgroundResource(R.drawable.button_white);
                        use_btn.setTextColor(getResources().getColor(R.color.hint_white));
                    }
                } else {
                    use_btn.setText("已使用");
                    use_btn.setBackgroundResource(R.drawable.button_white);
                    overdue_iv.setVisibility(View.GONE);
                }
            }
        };
        // The empty-state setup is wrapped so that a failure there is only logged and the adapter
        // is still attached below.
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        coupon_listview.setAdapter(adapter);

        //监听
        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a coupon with state 0 and overdue 0 opens the redemption page, with its id
                // and balance passed as strings and its url as myurl; a tap on any other row does
                // nothing.
                CouponBean_Item bean = adapter.mDatas.get(position);
                if (bean.getState() == 0 && bean.getOverdue() == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("str", bean.getId() + "");
                    intent.putExtra("myurl", bean.getUrl());
                    intent.putExtra("packageAmount", bean.getBalance() + "");
                    intent.setClass(getActivity(), RechangeEcardWap.class);
                    // Started through the host activity with request code 11, the same code
                    // onActivityResult checks before reloading.
                    getActivity().startActivityForResult(intent, 11);
                }
            }
        });


        // Load-more is off, so only pulling down triggers a request; noReq on the host activity is
        // cleared before each such reload.
        coupon_refresh.setEnableLoadmore(false);
        coupon_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refresh) {
                myActivity.noReq = false;
                initListData();
            }
        });

    }


    /**
     * 初始化数据
     */
    public void initListData() {
        // Request body: the stored user's id, countint as the string "1" and type as the number 1.
        // A failed put is only logged, and the request is still sent with whatever fields were
        // added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", SpUtils.getUserInfo(myActivity).getId());
            obj.put("countint", "1");
            obj.put("type", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Mine_Electronic_Coupon, obj.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data are fields of the callback, read after the base onSuccess has
                // processed res; nothing here runs when isError is set.
                if (!isError) {
                    //加载成功
                    System.out.println(data + "返回的数据");
                    ElectricCouponBean couponBean = AACom.getGson().fromJson(data, ElectricCouponBean.class);
                    mList = couponBean.getList();
                    // The parsed list replaces mList and is passed to the adapter as it is.
                    adapter.resetData(mList);
                    try {
                        // Both counts default to 0 and share one try, so a missing or unparsable
                        // cash entry also leaves goods at 0; for example, counts of cash 3 and
                        // goods 2 label the tabs 现金券（3） and 礼包劵（2）.
                        int cash = 0;
                        int goods = 0;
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
                // Runs whether the request succeeded or failed, so the refresh header is stopped
                // either way; finishLoadmore is called too, although load-more is disabled.
                coupon_refresh.finishRefreshing();
                coupon_refresh.finishLoadmore();
            }
        });
    }


    /**
     * 使用券返回成功后刷新列表
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK from the redemption page started under request code 11 reloads the list
        // and the tab counts.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                initListData();
            }
        }
    }

}
