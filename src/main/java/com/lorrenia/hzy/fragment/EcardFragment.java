/*
 * Shows the user's gift-package e-coupons (request type "1") as a paged pull-to-refresh list, and
 * lets usable ones open a recharge page. onViewCreated wires the add button and calls initView,
 * which builds the adapter, runs the first load and hooks up refresh and load-more. onResume, and
 * a RESULT_OK return from the add screen, reload from page 1. initListData posts the user id, page
 * and type, then replaces the rows (page 1) or appends them, switches load-more on or off against
 * pageTotal, and passes the "goods" count to the host activity through changeTab. The page field
 * is shared by all these paths, and onFinished steps it back when a load-more page fails to
 * arrive.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.AddElectricActivity;
import com.lorrenia.hzy.activity.RechangeEcardWap;
import com.lorrenia.hzy.bean.CouponBean_Item;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class EcardFragment extends BaseFragment {

    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;

    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;

    @ViewInject(R.id.tv_add_card)
    TextView tv_add_card;

    AAComAdapter<CouponBean_Item> adapter;
    /**
     * Host activity, cast in onAttach; after each successful load it receives the goods count for
     * tab 1.
     */
    private FragmentCallBack fragmentCallBack;
    /**
     * 1-based page number sent with each request. Reloads set it to 1, load-more increments it,
     * and onFinished decrements it again if that page did not load.
     */
    private int page = 1;
    /**
     * Holds only the most recently fetched page; the adapter keeps the rows accumulated across
     * pages.
     */
    private ArrayList<CouponBean_Item> mList = new ArrayList<>();

    /**
     * Request code for the add-card screen. The recharge page is also started with 11, but through
     * getActivity(), so its result goes to the activity and not to this fragment's
     * onActivityResult.
     */
    public static final int reqCode = 11;
    private boolean isVisible;

    public EcardFragment() {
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tv_add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivityForResult(AddElectricActivity.class, reqCode);
            }
        });
        // initView starts a load, and onResume, which runs after this, starts another one from
        // page 1.
        initView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentCallBack, or this cast throws
        // ClassCastException.
        fragmentCallBack = (FragmentCallBack) activity;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A card was added, so the list is fetched again from the first page and replaces the
        // current rows.
        if (requestCode == reqCode && resultCode == Activity.RESULT_OK) {
            page = 1;
            initListData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and reloads from page 1, replacing the list.
        page = 1;
        initListData();
    }

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);

        // A row is shown as usable (red price and tag, black text) only when both state and
        // overdue are 0; any other combination is greyed out, and only usable rows react to taps.
        adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_coupon2) {

            @Override
            public void convert(AAViewHolder holder, final CouponBean_Item mt) {
                // This layout is shared, so fields this list doesn't use are hidden on every bind.
                holder.getView(R.id.leave_time_tv).setVisibility(View.GONE);
                holder.getView(R.id.remark_tv).setVisibility(View.GONE);
                holder.getView(R.id.content_tv).setVisibility(View.GONE);
                holder.getImage(R.id.used_iv).setVisibility(View.GONE);
                int voucher_state = mt.getState();
                int overdue = mt.getOverdue();
                TextView tag_tv = (TextView) holder.getView(R.id.tag_tv);
                tag_tv.setTextColor(ContextCompat.getColor(myActivity,
                        (overdue == 0 && voucher_state == 0) ? R.color.red : R.color.gq_unuse));
                TextView price_tv = (TextView) holder.getView(R.id.price_tv);
                price_tv.setText("" + mt.getBalance());
                price_tv.setTextColor(ContextCompat.getColor(myActivity,
                        (overdue == 0 && voucher_state == 0) ? R.color.red : R.color.gq_unuse));
                TextView title_tv = holder.getTextView(R.id.title_tv);
                title_tv.setText(mt.getDescs());
                title_tv.setTextColor(ContextCompat.getColor(myActivity,
                        (overdue == 0 && voucher_state == 0) ? R.color.black_ll : R.color.gq_unuse));
                // The title is placed to the right of left_rl with a 30px left margin on every
                // bind; repeating addRule and setMargins gives recycled rows the same layout each
                // time.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title_tv.getLayoutParams();
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_rl);
                lp.setMargins(30, 0, 0, 0);
                title_tv.setLayoutParams(lp);
                TextView time_tv = (TextView) holder.getView(R.id.time_tv);
                // Builds the validity text from the start and end dates, formatted by Tool.getTime
                // with the given patterns and joined by "至".
                time_tv.setText(Tool.getTime(mt.getStart_date(), "有效期：yyyy-MM-dd") + "至"
                        + Tool.getTime(mt.getEnd_date(), "yyyy-MM-dd"));
                time_tv.setTextColor(ContextCompat.getColor(myActivity,
                        (overdue == 0 && voucher_state == 0) ? R.color.black_ll : R.color.gq_unuse));
                holder.getView(R.id.rel_top_coupon).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured item is checked again at tap time, so a greyed-out row does
                        // nothing when tapped.
                        if (mt.getState() == 0 && mt.getOverdue() == 0) {
                            Intent intent = new Intent();
                            // The recharge page receives the coupon id, its URL and its balance,
                            // with id and balance sent as strings.
                            intent.putExtra("str", mt.getId() + "");
                            intent.putExtra("myurl", mt.getUrl());
                            intent.putExtra("packageAmount", mt.getBalance() + "");
                            intent.setClass(getActivity(), RechangeEcardWap.class);
                            getActivity().startActivityForResult(intent, 11);
                        }
                    }
                });

            }
        };
        // If any empty-view setup step throws, setAdapter and the first load are skipped and only
        // the stack trace is printed.
        try {
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
            coupon_listview.setAdapter(adapter);
            initListData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Pull-down goes back to page 1 and replaces the list; load-more asks for the next page
        // and appends it.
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
                page++;
                initListData();
            }
        });
    }

    /**
     * Sends one page request. Whatever started it, both refresh indicators are closed in
     * onFinished.
     */
    public void initListData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", SpUtils.getUserInfo(myActivity).getId());
            obj.put("countint", "1");
            obj.put("page", page + "");
            obj.put("type", "1");
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.Mine_Electronic_Coupon,
                    obj.toString(), SpUtils.getUserToken(myActivity));
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                // One flag per request. It becomes true only after the response has been parsed
                // and applied, and onFinished reads it to decide whether to roll back the page.
                private boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("CouponActivity", "电子券" + res);

                    if (!isError) {
                        try {
                            // The response data is expected to hold a "pager" object with
                            // pageTotal and results, plus a "counts" object whose "goods" value
                            // goes to the host tab.
                            JSONObject j = new JSONObject(data);
                            JSONObject d = new JSONObject(j.getString("pager"));
                            int pageTotal = d.getInt("pageTotal");
                            mList = new Gson().fromJson(d.getString("results"),
                                    new TypeToken<List<CouponBean_Item>>() {
                                    }.getType());
                            // Page 1 replaces every row, which also clears stale rows after a
                            // refresh; later pages are appended.
                            if (page == 1) {
                                adapter.resetData(mList);
                            } else {
                                adapter.addData(mList);
                            }
                            // Load-more stays enabled while page < pageTotal. With pageTotal 3 it
                            // turns off once page 3 has been fetched.
                            coupon_refresh.setEnableLoadmore(page < pageTotal);
                            loaded = true;
                            adapter.notifyDataSetChanged();

                            if (null != fragmentCallBack) {

                                fragmentCallBack.changeTab(1, new JSONObject(j.getString("counts")).getInt("goods"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Example: a load-more from page 2 to page 3 fails, so page goes back to 2 and
                    // the next load-more asks for page 3 again. Page 1 is never decremented.
                    if (!loaded && page > 1) {
                        page--;
                    }
                    // Both indicators are closed because it is not tracked whether a refresh or a
                    // load-more started the request.
                    coupon_refresh.finishRefreshing();
                    coupon_refresh.finishLoadmore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
