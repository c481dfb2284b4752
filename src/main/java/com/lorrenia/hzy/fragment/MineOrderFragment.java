/*
 * Shows the user's orders for one order state as a pull-to-refresh, paged list with action buttons
 * on each order. reqData posts the state and page number, then either replaces the shared list
 * mList (page 1) or appends to it, and the SimpleAdapter renders that same list. Each row's goods
 * are inflated by hand into a nested LinearLayout. BtnClickListener routes clicks by order state:
 * confirm dialogs call the cancel, receive or delete endpoints and then reload from page 1, while
 * other clicks open payment, logistics, evaluation or detail screens. The page field is shared by
 * every path; it is stepped back when a load-more brings nothing.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.LogisticsActivity;
import com.lorrenia.hzy.activity.MyOrderDetailActivity;
import com.lorrenia.hzy.activity.MyOrderActivity;
import com.lorrenia.hzy.activity.OrderEvaluateActivity;
import com.lorrenia.hzy.activity.ShoppingCarSubmitActivity;
import com.lorrenia.hzy.adapter.SimpleAdapter;
import com.lorrenia.hzy.adapter.ViewHolder;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderFragment extends BaseFragment {
    private TwinklingRefreshLayout mRefresh;
    private TextView mEmpty;
    private RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    ArrayList<Order_Detail_Bean> mList;
    SimpleAdapter<Order_Detail_Bean> mAdapter;
    /**
     * One-based page of the next or current request; refresh, the order actions and a returned
     * evaluation all reset it to 1, and load-more raises it.
     */
    private int page = 1;
    /**
     * Fixed two-decimal price text, for example 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRefresh = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        mEmpty = (TextView) view.findViewById(R.id.tv_empty);

        // mList must exist before initAdapter, because the adapter keeps this exact reference.
        mList = new ArrayList<>();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_order);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);

        // initAdapter also installs the refresh listener, so the views above must be bound before
        // it runs.
        initAdapter();
    }

    /**
     * 显示占位图
     */
    private void showEmpty() {
        mEmpty.setText("什么都没有哦");
        mEmpty.setVisibility(mList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void initAdapter() {
        mAdapter = new SimpleAdapter<Order_Detail_Bean>(getActivity(), mList, R.layout.item_order) {
            @Override
            protected void onBindViewHolder(ViewHolder holder, Order_Detail_Bean data) {
                String order_state = data.getOrder_state();
                TextView state = (TextView) holder.getView(R.id.tv_order_state);
                // Order states "10" to "40" get their own labels; any other value, such as "0",
                // gets the cancelled label.
                state.setText("10".equals(order_state) ? "等待买家付款" :
                        "20".equals(order_state) ? "等待卖家发货" :
                                "30".equals(order_state) ? "买卖已发货" :
                                        "40".equals(order_state) ? "订单完成" : "订单已取消");
                // This listener is attached to the state label, but its id matches no case in
                // BtnClickListener, so a tap on it does nothing.
                state.setOnClickListener(new BtnClickListener(data));
                TextView btn1 = (TextView) holder.getView(R.id.btn1);
                // btn1 is shown only for states "10" (pay) and "30" (confirm receipt); for every
                // other state its text is empty and it is hidden.
                btn1.setVisibility("10".equals(order_state) | "30".equals(order_state) ? View.VISIBLE : View.GONE);
                btn1.setText("10".equals(order_state) ? "付款" :
                        "30".equals(order_state) ? "确认收货" :
                                "");
                TextView btn2 = (TextView) holder.getView(R.id.btn2);
                // The bottom bar is hidden for state "20" and for state "40" once evaluation_state
                // is "1"; an unevaluated "40" order keeps it so btn2 can open the evaluation.
                boolean b = ("40".equals(order_state) && "1".equals(data.getEvaluation_state())) | "20".equals(order_state);
                holder.getView(R.id.rel_bottom).setVisibility(b ? View.GONE : View.VISIBLE);

                btn2.setText("10".equals(order_state) | "20".equals(order_state) ? "取消订单" :
                        "30".equals(order_state) ? "查看物流" :
                                "40".equals(order_state) ? "去评价" :
                                        "删除订单"
                );
                TextView btn3 = (TextView) holder.getView(R.id.btn3);
                btn3.setVisibility(View.GONE);

                // A single listener instance serves all three buttons and the goods area, and it
                // tells them apart by view id.
                BtnClickListener clickListener = new BtnClickListener(data);
                btn1.setOnClickListener(clickListener);
                btn2.setOnClickListener(clickListener);
                btn3.setOnClickListener(clickListener);
                LinearLayout vg = (LinearLayout) holder.getView(R.id.vg_liner);
                vg.setOnClickListener(clickListener);
                List<Order_Detail_Good_Bean> goods = data.getGoods();
                // The goods views are rebuilt from this order's list on every bind.
                initListView(vg, goods);

            }
        };
        mRecyclerView.setAdapter(mAdapter);
        refreshData();
    }

    /**
     * The container is cleared first because a recycled row still holds the previous order's goods
     * views; without the clear they would pile up.
     */
    private void initListView(LinearLayout linearLayout, List<Order_Detail_Good_Bean> list) {
        linearLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final Order_Detail_Good_Bean bean = list.get(i);
            RelativeLayout viewGroup = (RelativeLayout) (getActivity().getLayoutInflater().inflate(R.layout.item_order_sub, null));
            ImageView imageView = (ImageView) viewGroup.findViewById(R.id.iv_order_img);
            TextView skuName = (TextView) viewGroup.findViewById(R.id.tv_order_sku);
            TextView orderName = (TextView) viewGroup.findViewById(R.id.tv_order_name);
            TextView price = (TextView) viewGroup.findViewById(R.id.tv_order_price);
            TextView num = (TextView) viewGroup.findViewById(R.id.tv_order_num);
            String goods_image = bean.getGoods_image();
            // An empty image path shows the bundled default image; otherwise a relative path is
            // prefixed with IMAGE_HOST, so "/a.jpg" loads as IMAGE_HOST + "/a.jpg", while
            // "http..." paths are used as they are.
            if (TextUtils.isEmpty(goods_image)) {
                Glide.with(getActivity()).load(R.drawable.default_goods).into(imageView);
            } else {
                Glide.with(getActivity())
                        .load(goods_image.startsWith("http") ? goods_image : (Contants.IMAGE_HOST + goods_image))
                        .error(R.drawable.default_goods)
                        .placeholder(R.drawable.default_goods)
                        .into(imageView);
            }
            StringBuilder sb = new StringBuilder();
            // prop and pvalue are parallel comma lists paired by index, so "color,size" with
            // "red,L" becomes "color:red,size:L"; pvalue needs at least as many entries as prop.
            if (!TextUtils.isEmpty(bean.getProp()) && !TextUtils.isEmpty(bean.getPvalue())) {
                String[] pros = bean.getProp().split(",");
                String[] proValues = bean.getPvalue().split(",");
                for (int j = 0; j < pros.length; j++) {
                    sb.append(pros[j] + ":" + proValues[j])
                            .append(j == pros.length - 1 ? "" : ",");
                }
            }
            skuName.setText(sb.toString());
            orderName.setText(bean.getSku_name());
            price.setText("￥" + formatter.format(bean.getPrice()));
            num.setText("x" + bean.getNum());
            // Tapping a goods image opens that product's detail screen, passing its goods_id under
            // "good_id".
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //详情
                    Intent i = new Intent();
                    i.setClass(myActivity, GoodDetailActivity.class);
                    int goods_id = bean.getGoods_id();
                    i.putExtra("good_id", goods_id);
                    MineOrderFragment.this.animStartActivity(i);
                }
            });
            linearLayout.addView(viewGroup);
        }
    }

    /**
     * No request is sent here; the first page arrives when the layout fires onRefresh or when
     * reqData is called from outside.
     */
    private void refreshData() {
        mRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from the first page, and the response then replaces
                // mList.
                page = 1;
                reqData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the request; if nothing loads, onFinished steps it
                // back.
                page++;
                reqData();
            }
        });
    }


    /**
     * Asks for confirmation, then posts {"orderId": orderId} to the cancel endpoint with the order
     * screen's token; on success the list reloads from page 1 so the order shows its new state.
     */
    private void cancelOrder(final String orderId) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要取消此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request, so it closes whether or not the call
                // succeeds.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", orderId);
                    Ahttp httpRequest = new Ahttp(myActivity, ConInterface.CancleOrder, jsonObject.toString(), MyOrderActivity.Tk);
                    httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            if (!isError) {
                                myActivity.toastShow("订单已取消");
                                page = 1;
                                reqData();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Takes the whole bean rather than an id, so the same object can be removed from mList before
     * the reload.
     */
    private void deleteOrder(final Order_Detail_Bean order) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要删除此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", order.getId());
                    Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DeleteOrder, jsonObject.toString(), MyOrderActivity.Tk);
                    httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            if (!isError) {
                                myActivity.toastShow("订单已删除");
                                // The order is removed at once so the row disappears before the
                                // reload. page is reset to 1, so the reload replaces the list.
                                mList.remove(order);
                                mAdapter.notifyDataSetChanged();
                                page = 1;
                                reqData();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same confirm-then-post flow as cancelOrder, against the receive endpoint; on success the
     * list reloads from page 1.
     */
    private void receiveOrder(final String orderId) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定已收货吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", ""+orderId);
                    Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ReceiveOrder, jsonObject.toString(), MyOrderActivity.Tk);
                    httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            if (!isError) {
                                myActivity.toastShow("订单已收货");
                                page = 1;
                                reqData();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Public so the owning screen can trigger a load; the request carries MyOrderActivity.mFrom as
     * the order state and the current page as a string.
     */
    public void reqData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderState", MyOrderActivity.mFrom);
            jsonObject.put("page", "" + page);
            Ahttp httpRequest = new Ahttp(myActivity, ConInterface.OrderList, jsonObject.toString(), MyOrderActivity.Tk);
            httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                // One flag per request: it is set only once the response has been parsed into
                // mList, and onFinished reads it.
                boolean loaded;

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MineOrderFragment", " 订单列表" + MyOrderActivity.mFrom + "-----------" + res);
                    if (!isError) {
                        try {
                            // data is read from the callback after super.onSuccess, and it must
                            // hold pageTotal and a results array of orders.
                            JSONObject j = new JSONObject(data);
                            int pageTotal = j.getInt("pageTotal");
                            ArrayList<Order_Detail_Bean> temp = new Gson().fromJson(j.getString("results"), new TypeToken<ArrayList<Order_Detail_Bean>>() {
                            }.getType());
                            // Page 1 replaces the list; any later page is appended to what is
                            // already shown.
                            if (page == 1) {
                                mList.clear();
                            }
                            mList.addAll(temp);
                            loaded = true;
                            // Load-more stays on until page exceeds pageTotal: with pageTotal 3,
                            // page 3 keeps it on and page 4 turns it off.
                            mRefresh.setEnableLoadmore(page > pageTotal ? false : true);
                            mAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.i("JSONException", e.toString());
                        }
                    }
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    // Both spinners are stopped here, since either gesture may have started the
                    // request.
                    mRefresh.finishRefreshing();
                    mRefresh.finishLoadmore();
                    // A failed or unparsed load-more gives its page number back, so the next
                    // pull-up asks for the same page again; for example page 2 falling back to 1.
                    if (!loaded && page > 1) {
                        page--;
                    }
                    showEmpty();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the bean bound to one row; the state is read from the bean at click time.
     */
    private class BtnClickListener implements View.OnClickListener {
        private Order_Detail_Bean order;

        public BtnClickListener(Order_Detail_Bean order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            String state = order.getOrder_state();
            // The intent is made up front and used only by the branches that open a screen.
            Intent i = new Intent();
            switch (v.getId()) {
                case R.id.btn2:
                    // State "0" deletes, states "10" and "20" cancel, "30" shows logistics and
                    // "40" opens the evaluation; each condition checks a different state, so at
                    // most one branch runs.
                    if ("0".equals(state)) {
                        deleteOrder(order);
                    }
                    if ("10".equals(state) | "20".equals(state)) {
                        cancelOrder("" + order.getId());
                    }
                    if ("30".equals(state)) {
                        // 查看物流
                        i.putExtra("bean", order);
                        i.setClass(getActivity(), LogisticsActivity.class);
                        animStartActivity(i);
                    }
                    if ("40".equals(state)) {
                        i.setClass(getActivity(), OrderEvaluateActivity.class);
                        i.putExtra("bean", order);
                        // Request code 100 is what onActivityResult waits for before it reloads
                        // the list.
                        animStartActivityForResult(i, 100);
                    }
                    break;
                case R.id.btn3:
                    if ("30".equals(state)) {
                    }
                    break;
                case R.id.btn1:
                    if ("10".equals(state)) {
                        // 付款
                        i.setClass(myActivity, ShoppingCarSubmitActivity.class);
                        // The payment screen receives the order id and from = 2, the same from
                        // value goBuy sends.
                        i.putExtra("orderId", order.getId());
                        i.putExtra("from", 2);
                        animStartActivity(i);
                    }
                    if ("30".equals(state)) {
                        receiveOrder("" + order.getId());
                    }
                    break;
                // Tapping the goods area opens the order detail screen, with the id passed as a
                // string.
                case R.id.vg_liner:
                    i.setClass(getActivity(), MyOrderDetailActivity.class);
                    i.putExtra("orderId", "" + order.getId());
                    animStartActivity(i);
                    break;
            }
        }
    }

    /**
     * Sends {"orderId": orderId} to BUY_AGAIN using the token stored under "userToken", not the
     * order screen's token; on success it passes the raw response text as "bean", together with
     * orderSn, to the submit screen.
     */
    public void goBuy(String orderId, final String orderSn) {
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.BUY_AGAIN, ob.toString(),
                SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                Log.i("MineOrderFragment", " 立即购买-----------" + responseInfo);
                if (!isError) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", responseInfo);
                    intent.putExtra("orderSn", orderSn);
                    intent.putExtra("from", 2);
                    intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
                    animStartActivity(intent);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload only when the evaluation screen reports success for code 100. page is reset to 1.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            page = 1;
            reqData();
        }
    }
}
