/*
 * Shows a paged list of the user's coupons with pull-to-refresh and load-more, and draws each
 * coupon as active or greyed out from its state and overdue flags. initView builds the adapter and
 * the refresh listeners, then runs the first request. Every request goes through initListData,
 * which posts the current page number and either replaces or appends the results. The page field
 * is shared by the listeners and the response callbacks: it is set or incremented before a request
 * and rolled back in onFinished when a load-more does not complete. After each successful load,
 * the unused count from the response is passed to the host activity through FragmentCallBack.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.CouponBean_Item;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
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
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class CouponFragment extends BaseFragment {
    @ViewInject(R.id.tv_add_card)
    TextView               addTv;
    @ViewInject(R.id.coupon_listview)
    ListView               coupon_listview;
    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;
    AAComAdapter<CouponBean_Item> adapter;
    /**
     * Holds only the items of the most recent response; the adapter keeps the accumulated list.
     */
    private ArrayList<CouponBean_Item> mList = new ArrayList<>();

    /**
     * Server pages start at 1; refresh resets it to 1, and load-more increments it before the
     * request.
     */
    private int page =1 ; //页码
    private boolean isVisible;
    private FragmentCallBack fragmentCallBack;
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
        initView();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentCallBack, otherwise this cast throws
        // ClassCastException during attach.
        fragmentCallBack = (FragmentCallBack) activity;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        addTv.setVisibility(View.GONE);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);
        adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_coupon2) {
            @Override
            public void convert(AAViewHolder holder, CouponBean_Item mt) {
                // A coupon counts as active only when voucher_state is 1 and overdue is 0; that
                // test picks every colour below, so a state-1 coupon with overdue 1 is drawn
                // greyed.
                int voucher_state = mt.getVoucher_state();
                int overdue = mt.getOverdue();

                //剩余天数
                TextView leaveTime = (TextView)holder.getView(R.id.leave_time_tv);
                // The end date and the current time are both turned into yyyy-MM-dd strings before
                // AADate.getDateBetw computes the days left from them.
                int dateBetw = AADate.getDateBetw(Tool.getTime(mt.getEnd_date(),"yyyy-MM-dd"), Tool.getTime(new Date().getTime(),"yyyy-MM-dd"));
                leaveTime.setText("剩"+ dateBetw +"天");
                //红色图标前的字tag_tv
                leaveTime.setVisibility(voucher_state ==1 &&  overdue ==0 ? View.VISIBLE : View.GONE);
                TextView tag_tv = (TextView) holder.getView(R.id.tag_tv);
                tag_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.red : R.color.gq_unuse)));
                //优惠券价钱
                TextView price_tv = (TextView) holder.getView(R.id.price_tv);
                price_tv.setText(mt.getVoucher_price()+"");
                price_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.red : R.color.gq_unuse)));
                ImageView used_iv = (ImageView) holder.getImage(R.id.used_iv);
                // The stamp image is hidden for every state-1 coupon. State 2 gets the used
                // drawable and any other state gets gq_un_use; for example, state 3 shows
                // gq_un_use.
                used_iv.setVisibility(voucher_state ==1  ? View.GONE : View.VISIBLE);
                used_iv.setBackgroundResource(voucher_state ==2 ? R.drawable.used : R.drawable.gq_un_use);

                TextView content_tv = (TextView) holder.getView(R.id.content_tv);
                content_tv.setText("满"+mt.getVoucher_limit()+"可用");
                content_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.black_ll : R.color.gq_unuse)));
                TextView title_tv = holder.getTextView(R.id.title_tv);
                title_tv.setText(mt.voucher_title);
                title_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.black_ll : R.color.gq_unuse)));
                TextView remark_tv = (TextView) holder.getView(R.id.remark_tv);
                remark_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.black_ll : R.color.gq_unuse)));
                remark_tv.setText(mt.getVoucher_desc());
                //有效期
                TextView time_tv = (TextView) holder.getView(R.id.time_tv);
                time_tv.setText(Tool.getTime(mt.getStart_date(),"yyyy-MM-dd") +"至"+Tool.getTime(mt.getEnd_date(),"yyyy-MM-dd")+"可用");
                time_tv.setTextColor(ContextCompat.getColor(myActivity,(voucher_state ==1 &&  overdue ==0 ?R.color.black_ll : R.color.gq_unuse)));
            }
        };
        try {
            // A failure while configuring the empty view is only printed, so the adapter is still
            // attached below.
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
        } catch (Exception e) {
            e.printStackTrace();
        }
        coupon_listview.setAdapter(adapter);
        // The first load always starts from page 1.
        page = 1;
        initListData();
        coupon_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                initListData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is advanced before the request, and onFinished steps it back if this
                // load does not complete.
                page ++;
                initListData();
            }
        });
    }

    public void initListData() {
            JSONObject obj = new JSONObject();
            try {
                // The page number is sent as a string, e.g. {"page":"2"}.
                obj.put("page",""+page);
                // The request carries the stored user token; the outer catch prints any failure
                // building or sending it.
                Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Mine_Coupon, obj.toString(), SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest){
                    // Belongs to this one request's callback, so each request starts as not
                    // loaded.
                    private boolean loaded;
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        Log.i("CouponActivity", "优惠券"+res);
                        // isError and data come from ArequestCallBack; data is read as the JSON
                        // body holding pager and counts.
                        if (!isError){
                            try {
                                JSONObject j = new JSONObject(data);
                                // The pager value is read as a string and parsed again; pageTotal
                                // and the results array are inside it.
                                JSONObject d = new JSONObject(j.getString("pager"));
                                int pagaTotal = d.getInt("pageTotal");
                                mList = new Gson().fromJson(d.getString("results"), new TypeToken<List<CouponBean_Item>>(){}.getType());
                                // Page 1 replaces the list, so a refresh drops older pages; later
                                // pages are appended.
                                if (page == 1) {
                                    adapter.resetData(mList);
                                } else {
                                    adapter.addData(mList);
                                }
                                // Load-more stays on while page < pageTotal. With pageTotal 3,
                                // it turns off once page 3 has been loaded.
                                coupon_refresh.setEnableLoadmore(page < pagaTotal);
                                adapter.notifyDataSetChanged();
                                // Set before counts is parsed, so a missing counts object does not
                                // roll the page back. A JSONException earlier in this block leaves
                                // it false.
                                loaded = true;
                                int anInt = new JSONObject(j.getString("counts")).getInt("unused");
                                // Tab 0 receives the unused total; for example, counts
                                // {"unused":5} passes 5.
                                if (fragmentCallBack !=null)
                                fragmentCallBack.changeTab(0,anInt);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Both spinners are stopped whichever gesture started the request, on
                        // success or failure.
                        coupon_refresh.finishRefreshing();
                        coupon_refresh.finishLoadmore();
                        // Undoes the increment from onLoadMore when the load did not complete. For
                        // example, page 2 moved to 3 and failed, so it returns to 2 and the next
                        // load-more asks for 3 again. Page 1 is never lowered.
                        if (!loaded && page > 1) {
                            page--;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
    }
}
