/*
 * Shows the signed-in user's cash coupons in a pull-to-refresh list and reports the server's cash
 * count to the hosting activity. initView builds the row adapter, loads page 1, and wires
 * pull-down to reload page 1 and pull-up to request the next page. initListData posts the request,
 * and its callback either replaces the rows (page 1) or appends the parsed page. The shared `page`
 * field is advanced before a request and stepped back in onFinished when a load-more reply was not
 * applied. The host must implement FragmentCallBack, since onAttach casts it.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

public class CashFragment extends BaseFragment {

    @ViewInject(R.id.coupon_refresh)
    TwinklingRefreshLayout coupon_refresh;
    @ViewInject(R.id.coupon_listview)
    ListView coupon_listview;
    @ViewInject(R.id.tv_add_card)
    TextView addTv;

    /**
     * Reassigned to each reply's parsed page, so it holds only the last page received, not the
     * whole list shown.
     */
    private List<CouponBean_Item> mList = new ArrayList<>();
    /**
     * Page number sent in the next request: starts at 1, is set back to 1 for a refresh and is
     * raised by one for load-more.
     */
    private int page = 1;
    AAComAdapter<CouponBean_Item> adapter;
    /**
     * Receives the cash count after each successful parse; set in onAttach.
     */
    private FragmentCallBack fragmentCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_nouse, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // FragmentCallBack; both onAttach overloads do the same, so whichever one the platform
        // calls sets the field.
        fragmentCallBack = (FragmentCallBack) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fragmentCallBack = (FragmentCallBack) context;
    }

    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //isVisibleToUser这个boolean值表示:该Fragment的UI 用户是否可见
        isVisible = isVisibleToUser;
        Log.i("CouponActivity", "CashFragment------------------isVisible=" + isVisible);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView needs the inflated layout, which exists from onViewCreated onward.
        initView();
    }

    private void initView() {
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        // The add-card button of the shared layout is hidden in this list.
        addTv.setVisibility(View.GONE);
        coupon_refresh.setHeaderView(headerView);
        coupon_refresh.setOverScrollRefreshShow(false);

        // If building the adapter or the first request throws, the exception is only printed; the
        // refresh listener below is still installed because it sits outside this try.
        try {
            adapter = new AAComAdapter<CouponBean_Item>(myActivity, R.layout.item_coupon2) {
                @Override
                public void convert(AAViewHolder holder, CouponBean_Item mt) {
                    // Hides the parts of the shared row layout this list does not use.
                    holder.getView(R.id.leave_time_tv).setVisibility(View.GONE);

                    holder.getView(R.id.remark_tv).setVisibility(View.GONE);
                    holder.getView(R.id.content_tv).setVisibility(View.GONE);
                    holder.getImage(R.id.used_iv).setVisibility(View.GONE);

                    //                    0表示未使用1表示已使用
                    int voucher_state = mt.getState();
                    //0表示未过期1表示已过期
                    int overdue = mt.getOverdue();

                    //未失效颜色
                    TextView tag_tv = (TextView) holder.getView(R.id.tag_tv);
                    // A coupon counts as active only when both flags are 0; for example, overdue 1
                    // with state 0 turns the tag grey (gq_unuse), and the same test picks the
                    // colors of every text below.
                    tag_tv.setTextColor(ContextCompat.getColor(myActivity, ((overdue == 0) && (voucher_state == 0)) ? R.color.red : R.color.gq_unuse));


                    TextView price_tv = (TextView) holder.getView(R.id.price_tv);
                    // Appending "" turns the balance into a String, so setText(CharSequence) is
                    // used rather than the resource-id overload.
                    price_tv.setText(mt.getBalance() + "");
                    price_tv.setTextColor(ContextCompat.getColor(myActivity, ((overdue == 0) && (voucher_state == 0)) ? R.color.red : R.color.gq_unuse));

                    TextView title_tv = holder.getTextView(R.id.title_tv);
                    title_tv.setText(mt.getDescs());
                    title_tv.setTextColor(ContextCompat.getColor(myActivity, ((overdue == 0) && (voucher_state == 0)) ? R.color.black_ll : R.color.gq_unuse));
                    // Places the title to the right of left_rl with a 30-pixel left margin;
                    // setMargins takes pixels, not dp.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title_tv.getLayoutParams();
                    lp.addRule(RelativeLayout.RIGHT_OF, R.id.left_rl);
                    lp.setMargins(30, 0, 0, 0);
                    title_tv.setLayoutParams(lp);


                    TextView time_tv = (TextView) holder.getView(R.id.time_tv);
                    // Joins the start and end dates, each formatted by Tool.getTime with its own
                    // pattern, between the fixed texts.
                    time_tv.setText(Tool.getTime(mt.getStart_date(), "有效期：yyyy-MM-dd") + "至" + Tool.getTime(mt.getEnd_date(), "yyyy-MM-dd") + "可用");
                    time_tv.setTextColor(ContextCompat.getColor(myActivity, ((overdue == 0) && (voucher_state == 0)) ? R.color.black_ll : R.color.gq_unuse));

                    holder.getView(R.id.rel_top_coupon).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //功能不实现TODO
                        }
                    });
                }
            };

            // Sets the empty-list message and icon on the adapter before it is attached to the
            // ListView.
            adapter.setEmptyAlert("不开心，什么都没有！");
            adapter.setEmptyIcon(R.drawable.empty_coupon);
            adapter.setEmptyTab();
            coupon_listview.setAdapter(adapter);
            // Starts from page 1 so the first reply replaces the adapter's rows.
            page = 1;
            initListData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        coupon_refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down resets to page 1 so the reply replaces all rows.
                page = 1;
                initListData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Raised before sending so the request asks for the next page; for example, 2
                // becomes 3.
                page++;
                initListData();
            }
        });
    }

    /**
     * Posts the coupon list request for the current `page` with the stored user id and token; type
     * "0" and countint "1" are fixed strings, and page is also sent as a string.
     */
    public void initListData() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", SpUtils.getUserInfo(myActivity).getId());
            obj.put("countint", "1");
            obj.put("page", page + "");
            obj.put("type", "0");

            Ahttp ahttp = new Ahttp(myActivity, ConInterface.Mine_Electronic_Coupon, obj.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                // Belongs to this one request, since each call creates a new callback; false until
                // the page has been applied.
                private boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("CouponActivity", "现金：" + res);
                    // Parsing uses `data`, inherited from ArequestCallBack and read after
                    // super.onSuccess, not the raw `res`; nothing is applied when isError is set.
                    if (!isError) {
                        JSONObject j;
                        try {
                            j = new JSONObject(data);
                            // The text of `pager` is parsed again as its own object holding
                            // pageTotal and results.
                            JSONObject obj = new JSONObject(j.getString("pager"));
                            int pageTotal = obj.getInt("pageTotal");
                            mList = new Gson().fromJson(obj.getString("results"), new TypeToken<List<CouponBean_Item>>() {
                            }.getType());
                            // Page 1 replaces the adapter's rows, as after a refresh; later pages
                            // are appended to them.
                            if (page == 1) {
                                adapter.resetData(mList);
                            } else {
                                adapter.addData(mList);
                            }
                            // Load-more stays enabled while page < pageTotal, so the reply for the
                            // last page turns it off.
                            coupon_refresh.setEnableLoadmore(page < pageTotal);
                            adapter.notifyDataSetChanged();
                            // Set only after the rows are applied, so an exception above leaves it
                            // false and onFinished undoes a load-more increment.
                            loaded = true;

                            // Read after loaded is set: a missing counts or cash key throws here
                            // but keeps the page shown and the page number unchanged.
                            obj = new JSONObject(j.getString("counts"));
                            int anInt = obj.getInt("cash");
                            if (fragmentCallBack != null){
                                // Passes 2 and the cash count to the host; the null check covers a
                                // callback that was never attached.
                                fragmentCallBack.changeTab(2,anInt);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // A load-more page that was not shown is requested again next time.
                    if (!loaded && page > 1) {
                        // For example, a failed load-more for page 3 sets page back to 2, and the
                        // next pull-up asks for 3 again.
                        page--;
                    }
                    // Both indicators are stopped whichever gesture started the request, on
                    // success and on failure alike.
                    coupon_refresh.finishRefreshing();
                    coupon_refresh.finishLoadmore();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
