/*
 * Shows the user's orders fetched with orderState 3 in a pull-to-refresh list, and offers actions
 * on each order that depend on its order_state. initView builds the adapter, whose convert method
 * fills one row per order and wires its buttons; it then calls reqData, and the refresh layout's
 * callbacks change adapter.nextpage before calling reqData again. Row buttons lead to cancleOrder,
 * deleteOrder, receiveOrder, goBuy, a PayDialog, or the detail and evaluation screens. pay and the
 * goAliPay, goWxPay and goUnionPay methods pick a channel from mpayType; handler, onActivityResult
 * and MyBroadcastReciver turn each channel's outcome into toPayResultActivity(0) for success or 1
 * for failure.
 */
package com.lorrenia.hzy.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Goods_Evaluate_Activity;
import com.lorrenia.hzy.activity.MyOrderDetailActivity;
import com.lorrenia.hzy.activity.ShoppingCarSubmitActivity;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Uses myActivity, noReq, animStartActivity and animStartActivityForResult inherited from
 * BaseFragment; this class only sets noReq and never reads it.
 */
public class MyOrderWaitReceptFragment  extends BaseFragment {

    /**
     * Filled by xUtils view injection from the inflated layout; initView uses it directly, so
     * injection must already have run when onViewCreated calls initView.
     */
    @ViewInject(R.id.listview)
    ListView mListView;

    /**
     * Created once in initView and reused by convert for every goods thumbnail in every row.
     */
    private XutilsImageLoader loader;

    /**
     * Holds the order rows and the nextpage counter that reqData sends as the page parameter; the
     * refresh callbacks and the reload-after-action paths all change nextpage before calling
     * reqData.
     */
    private AAComAdapter<Order_Detail_Bean> adapter;

    /**
     * Injected the same way as mListView; reqData's callback switches its load-more on or off and
     * ends its animations.
     */
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_my_order_list, container, false);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated so the injected views exist before initView touches
        // refreshLayout and mListView.
        initView();
    }


    /**
     * The order matters: the adapter must exist before reqData runs, because reqData reads
     * adapter.nextpage and its success callback writes rows into the adapter.
     */
    private void initView() {
        //头部
        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setHeaderView(headerView);
        // Over-scrolling past the top does not show the refresh header; only a real pull triggers
        // onRefresh.
        refreshLayout.setOverScrollRefreshShow(false);
        loader = new XutilsImageLoader();

        // convert runs for each row shown, and row views are recycled. Each handled order_state
        // therefore sets the visibility of all three buttons. A state outside 0, 10, 20, 30 and 40
        // leaves orderState empty and keeps whatever buttons the recycled row showed before.
        adapter = new AAComAdapter<Order_Detail_Bean>(myActivity, R.layout.item_my_order_list) {
            @Override
            public void convert(final AAViewHolder holder, final Order_Detail_Bean item) {
                //商品
                LinearLayout lin_goods = holder.getLine(R.id.lin_goods);
                // A recycled row still holds the previous order's goods views, so they are cleared
                // before this order's goods are added.
                lin_goods.removeAllViews();
                // Counts pieces, not goods lines. For example, two goods with num 2 and 3 give 5,
                // shown later as the summary count.
                int goodsCount=0;
                for (Order_Detail_Good_Bean good : item.getGoods()) {
                    View view_good = myActivity.getLayoutInflater().inflate(R.layout.item_my_order_list_good, null);
                    ((TextView) view_good.findViewById(R.id.name_tv)).setText(good.getSku_name());
                    // With no prop names, the pvalue text is shown as it is.
                    if (AACom.isEmpty(good.getProp())) {
                        ((TextView) view_good.findViewById(R.id.spec_tv)).setText(good.getPvalue());
                    } else {
                        // prop and pvalue are paired by index. For example, prop "a,b" with pvalue
                        // "x,y" yields "a:x;b:y". pvalue must have at least as many
                        // comma-separated parts as prop, or indexing pvalueArray throws; nothing
                        // in convert catches that.
                        String[] propArray = good.getProp().split(",");
                        String[] pvalueArray = good.getPvalue().split(",");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < propArray.length; i++) {
                            if (i == 0) {
                                sb.append(propArray[i] + ":" + pvalueArray[i]);
                            } else {
                                sb.append(";" + propArray[i] + ":" + pvalueArray[i]);
                            }

                        }

                        ((TextView) view_good.findViewById(R.id.spec_tv)).setText(sb.toString());
                    }

                    ((TextView) view_good.findViewById(R.id.price_tv)).setText("￥" + AAMethod.get2price("" + good.getPrice()));
                    ((TextView) view_good.findViewById(R.id.num_tv)).setText("X" + good.getNum());
                    // Each goods line shows its own point value next to its price and quantity.
                    TextView point_tv = (TextView) view_good.findViewById(R.id.point_tv);
                    point_tv.setText("积分："+good.getPoint());
                    TextView tv_state = (TextView) view_good.findViewById(R.id.tv_state);
                    // The tag depends on the order, not the goods line, so every goods line in one
                    // order gets the same label. Types "4", "3" and "2" show one, and every other
                    // type hides the view, which recycled rows need.
                    if(item.getOrder_type().equals("4")){
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("私人订制");
                    }else if(item.getOrder_type().equals("3")){
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("微定制");
                    }else if(item.getOrder_type().equals("2")){
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("礼包兑换");
                    }else{
                        tv_state.setVisibility(View.GONE);
                    }

                    ImageView iv = (ImageView) view_good.findViewById(R.id.iv_good);
                    // The image URL is Contants.IMAGE_HOST followed by the goods_image path as the
                    // server sent it.
                    loader.displayImage(myActivity, Contants.IMAGE_HOST  + good.getGoods_image(), iv);
                    // Summed inside the loop, so an order with an empty goods list shows a count
                    // of 0.
                    goodsCount+=good.getNum();
                    lin_goods.addView(view_good);
                }

                // Opens the detail screen with request code 1. When it returns RESULT_OK,
                // onActivityResult reloads the list from page 1.
                lin_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(myActivity, MyOrderDetailActivity.class);
                        intent.putExtra("orderId", "" + item.getId());
                        animStartActivityForResult(intent, 1);
                    }
                });

                // Stays empty when order_state matches no case below, so the state label is
                // blanked.
                String orderState="";
                // parseInt runs outside the per-case try blocks, so a non-numeric order_state
                // throws out of convert instead of being logged.
                switch (Integer.parseInt(item.getOrder_state())) {

                    // Cancelled orders: btn2 deletes, btn1 buys again, and btn3 is hidden.
                    case 0://"已取消";

                        try {
                            orderState="已取消";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);

                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setText("删除");
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The position is read from the holder at click time, not at
                                    // bind time. deleteOrder later removes that index from the
                                    // adapter's data.
                                    deleteOrder("" + item.getId(), holder.getPosition());
                                }
                            });

                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("再次购买");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuy("" + item.getId());
                                }
                            });
                            // Order types 3 and 4 never get a buy-again button. The same test
                            // guards buy-again in states 0, 20, 30 and 40.
                            if(!item.getOrder_type().equals("3")&&!item.getOrder_type().equals("4")){
                                btn1.setVisibility(View.VISIBLE);
                            }else{
                                btn1.setVisibility(View.GONE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Unpaid orders: btn2 cancels and btn1 opens the payment dialog.
                    case 10://未付款

                        try {
                            orderState="等待买家付款";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);

                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setText("取消订单");
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                            // Colour and padding are set explicitly because a row recycled from
                            // state 20 or 30 would otherwise keep the red style those cases apply.
                            btn2.setTextColor(getResources().getColor(R.color.black_main));
                            btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancleOrder("" + item.getId());
                                }
                            });
                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setText("付款");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog receives the amount still owed, computed by
                                    // getPayPrice, and the order_sn. Choosing a channel inside
                                    // PayDialog is outside this class.
                                    PayDialog payDialog = new PayDialog();
                                    payDialog.setData(myActivity, getPayPrice(item), item.getOrder_sn());
                                    payDialog.show(myActivity.getFragmentManager(), "PayDialog");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Paid but not yet shipped: btn1 only shows a toast, because the receipt
                    // request is sent only from state 30.
                    case 20://付款"等待卖家发货";
                        try {
                            orderState="待发货";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);

                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);

                            btn2.setTextColor(getResources().getColor(R.color.red));
                            btn2.setText("再次购买");
                            if(!item.getOrder_type().equals("3")&&!item.getOrder_type().equals("4")){
                                btn2.setVisibility(View.VISIBLE);
                            }else{
                                btn2.setVisibility(View.GONE);
                            }

                            btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuy("" + item.getId());
                                }
                            });
                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setText("确认收货");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AAToast.toastShow(myActivity, "请稍等，订单还在准备中");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Shipped orders: btn1 goes through receiveOrder's confirmation before the
                    // receipt request is sent.
                    case 30://待收货
                        try {
                            orderState="待收货";

                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);

                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);
                            btn2.setTextColor(getResources().getColor(R.color.red));
                            btn2.setText("再次购买");
                            if(!item.getOrder_type().equals("3")&&!item.getOrder_type().equals("4")){
                                btn2.setVisibility(View.VISIBLE);
                            }else{
                                btn2.setVisibility(View.GONE);
                            }

                            btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuy("" + item.getId());
                                }
                            });

                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("确认收货");
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    receiveOrder("" + item.getId());
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Completed orders: buy-again is on btn1, and the remaining buttons depend on
                    // the evaluation state.
                    case 40://交易成功
                        try {
                            orderState="交易成功";
                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("再次购买");
                            if(!item.getOrder_type().equals("3")&&!item.getOrder_type().equals("4")){
                                btn1.setVisibility(View.VISIBLE);
                            }else{
                                btn1.setVisibility(View.GONE);
                            }

                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuy("" + item.getId());
                                }
                            });
                            // An order with evaluation_state "0" that is not type 4 gets evaluate
                            // on btn2 and delete on btn3. Any other order gets delete on btn2.
                            if (item.getEvaluation_state().equals("0")&&!item.getOrder_type().equals("4")) {//未评价

                                TextView btn2 = holder.getTextView(R.id.btn2);
                                btn2.setVisibility(View.VISIBLE);
                                btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                                btn2.setTextColor(getResources().getColor(R.color.black_main));
                                btn2.setText("评价");
                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(myActivity, Goods_Evaluate_Activity.class);
                                        // The whole order bean goes to the evaluation screen as
                                        // Gson JSON under "myorder". Request code 1 makes a
                                        // RESULT_OK return reload page 1.
                                        intent.putExtra("myorder", AACom.getGson().toJson(item));
                                        animStartActivityForResult(intent, 1);
                                    }
                                });
                                TextView btn3 = holder.getTextView(R.id.btn3);
                                btn3.setVisibility(View.VISIBLE);
                                btn3.setText("删除");
                                btn3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteOrder("" + item.getId(), holder.getPosition());
                                    }
                                });
                            }else{

                                TextView btn3 = holder.getTextView(R.id.btn3);
                                // INVISIBLE rather than GONE, so btn3 keeps its space and the
                                // other buttons do not shift.
                                btn3.setVisibility(View.INVISIBLE);

                                TextView btn2 = holder.getTextView(R.id.btn2);
                                btn2.setVisibility(View.VISIBLE);
                                btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                                btn2.setText("删除");
                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteOrder("" + item.getId(), holder.getPosition());
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }


                // Set after the switch, so the label and the piece count reflect whichever case
                // ran.
                holder.setText(R.id.state_tv, orderState);
                holder.setText(R.id.sum_num_tv, "共" + goodsCount + "件商品");
                String myprice ;
                String ems ;
                // Payment type "1" shows the total as points. Any other type shows money from
                // getPayPrice. Both show the shipping fee.
                if(item.getPayment_type().equals("1")){
                    myprice = "合计：" + item.getPoints()+"积分";
                    ems = "(含运费￥" + Tool.priceFormat(item.getShipping_fee()) + ")";
                }else{
                    // For example, order_amonnt 100 with rcb_amount "20" displays 80 through
                    // Tool.priceFormat.
                    myprice = "合计：￥" + Tool.priceFormat(getPayPrice(item));
                    ems = "(含运费￥" + Tool.priceFormat(item.getShipping_fee()) + ")";
                }
                holder.setText(R.id.ems_tv, ems);
                holder.setText(R.id.sum_price_tv, myprice);
            }
        };
        mListView.setAdapter(adapter);
        // The row itself does nothing on tap; opening details is handled by the lin_goods listener
        // in convert.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The first load uses whatever nextpage the adapter starts with, because this call does
        // not set it.
        reqData();

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more moves to the next page before requesting. For example, after page 2 it
                // asks for page 3, and onSuccess appends the results because nextpage is not 1.
                adapter.nextpage++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting to 1 makes onSuccess call resetData instead of addData, replacing the
                // list.
                adapter.nextpage = 1;
                noReq = false;
                reqData();
            }
        });
    }

    /**
     * Subtracts rcb_amount only when it is non-empty and parses to more than 0; zero or negative
     * values leave order_amonnt unchanged. For example, 100 and "20" give 80, and 100 and "" give
     * 100. A non-numeric rcb_amount throws NumberFormatException.
     */
    private double getPayPrice(Order_Detail_Bean item) {
        return  (!TextUtils.isEmpty(item.getRcb_amount()) && Double.parseDouble(item.getRcb_amount()) > 0) ? item.getOrder_amonnt() - Double.parseDouble(item.getRcb_amount()) : item.getOrder_amonnt();
    }

    /**
     * Always asks for orderState 3, at the page held in adapter.nextpage, with the stored user
     * token. Results are merged according to that same nextpage value.
     */
    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderState", 3);
            jsonObject.put("page", "" + adapter.nextpage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.OrderList, jsonObject.toString(), SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                if (!isError) {
                    // Reads the inherited data field, not the raw res, so the paging wrapper is
                    // expected inside data.
                    OrderDetail detail = AACom.getGson().fromJson(data, OrderDetail.class);
                    // Page 1 goes to resetData; any later page goes to addData.
                    if (adapter.nextpage == 1) {
                        adapter.resetData(detail.results);
                    } else {
                        adapter.addData(detail.results);
                    }

                    // Load-more turns off once the current page reaches pageTotal. For example,
                    // nextpage 3 and pageTotal 3 turn it off. A pageTotal of 0 also turns it off
                    // on page 1.
                    if (adapter.nextpage >= detail.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }

            }

            @Override
            public void onFinished() {
                // Both finish calls run because this one callback serves both gestures, and
                // calling both stops whichever animation started the request.
                super.onFinished();
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });
    }

    /**
     * 取消订单
     *
     * @param orderId
     */
    private void cancleOrder(final String orderId) {
        // Nothing is sent unless the user confirms. The request body carries only orderId, and a
        // successful request reloads page 1.
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要取消此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("订单id-----------------"+orderId);
                Ahttp httpRequest = new Ahttp(myActivity, ConInterface.CancleOrder, jsonObject.toString(), SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            myActivity.toastShow("订单已取消");
                            // After a cancel the order's state changes on the server, so the list
                            // is fetched again from page 1.
                            adapter.nextpage = 1;
                            noReq = true;
                            reqData();
                        }
                    }
                });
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
     * 删除订单
     *
     * @param orderId
     * @param position
     */
    private void deleteOrder(final String orderId, final int position) {
        // Confirms before deleting, then removes the row locally instead of reloading.
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要删除此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Ahttp httpRequest = new Ahttp(myActivity, ConInterface.DeleteOrder, jsonObject.toString(), SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            myActivity.toastShow("订单已删除");
                            // Removes by the position captured when delete was clicked, then
                            // redraws; no request is made for the list.
                            adapter.mDatas.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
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
     * 确认收货
     *
     * @param orderId
     */
    private void receiveOrder(final String orderId) {
        // Confirms receipt, then reloads page 1 so the order appears with its new state.
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定已收货吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Ahttp httpRequest = new Ahttp(myActivity, ConInterface.ReceiveOrder, jsonObject.toString(), SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            myActivity.toastShow("订单已收货");
                            // Reloads from page 1, as the cancel path does, so paging restarts.
                            adapter.nextpage = 1;
                            noReq = true;
                            reqData();
                        }
                    }
                });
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
     * 再次购买
     *
     * @param orderId
     */
    public void goBuy(String orderId) {
        // Runs without confirmation. The token comes from SpUtils.getStr with key "userToken"
        // rather than from getUserToken.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp httpRequest = new Ahttp(myActivity, Contants.BUY_AGAIN, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {

            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    Intent intent = new Intent();
                    // The raw response string goes to ShoppingCarSubmitActivity unparsed, with
                    // from set to 2.
                    intent.putExtra("bean", responseInfo);
                    intent.putExtra("from", 2);
                    intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
                    animStartActivity(intent);
                }
            }
        });
    }

    /**
     * 付款
     */

    private int mpayType;

    /**
     * mpayType 0, 1 and 2 map to paymentCode "alipay", "wxpay" and "union". Any other value sends
     * orderSn alone, and no channel is started after the response.
     */
    public void pay(final String ordersn) {
        JSONObject ob = new JSONObject();
        try {
            if (mpayType == 0) {
                ob.put("paymentCode", "alipay");
            } else if (mpayType == 1) {
                ob.put("paymentCode", "wxpay");
            } else if (mpayType == 2) {
                ob.put("paymentCode", "union");
            }
            ob.put("orderSn", ordersn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp httpRequest = new Ahttp(myActivity, Contants.PAY, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {


            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo);
                        // The "data" string is the payment payload for the chosen channel. If
                        // parsing fails, mpayInfo keeps its previous value and that value is
                        // passed on.
                        mpayInfo = obj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mpayType == 0) {
                        goAliPay(mpayInfo);
                    } else if (mpayType == 1) {
                        goWxPay(mpayInfo);
                    } else if (mpayType == 2) {
                        goUnionPay(mpayInfo);
                    }

                }
            }
        });
    }

    /**
     * Message.what code that handler matches to recognise Alipay results.
     */
    private static final int SDK_PAY_FLAG = 1;
    private String mpayInfo;

    /**
     * PayTask.pay blocks until the payment UI finishes, so it runs on a new thread. Its result
     * string is posted back to handler.
     */
    private void goAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(myActivity);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers messages on the thread that
     * created the fragment. That lets handleMessage update the UI after the pay thread finishes.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    // Only status "9000" is reported as success. Every other status, including
                    // "8000", goes to toPayResultActivity(1).
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        toPayResultActivity(0);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                        }
                        toPayResultActivity(1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private IWXAPI api;

    /**
     * Builds a WeChat PayReq from the prepayid, noncestr, timestamp, package and sign keys. A
     * payload containing "retcode" is skipped, and a missing key throws a JSONException that is
     * only logged. The outcome comes back through the "pay_result_weixin" broadcast.
     */
    public void goWxPay(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WECHAT_APP_ID";
                req.partnerId = "YOUR_WECHAT_PARTNER_ID";
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data"; // optional
                api.sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tag used when logging that the UnionPay plugin is missing or needs an upgrade.
     */
    public final static String LOG_TAG = "PayDemo";
    /**
     * Return codes compared against UPPayAssistEx.startPay; only PLUGIN_NEED_UPGRADE and
     * PLUGIN_NOT_INSTALLED are acted on.
     */
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_INSTALLED = -1;
    public static final int PLUGIN_NEED_UPGRADE = 2;
    /**
     * Passed unchanged to UPPayAssistEx.startPay and to verify.
     */
    private final String mMode = "00";

    public void goUnionPay(String tn) {

        // The tn from pay's response is the only order data handed to the plugin. Its result
        // arrives later in onActivityResult under "pay_result".
        int ret = UPPayAssistEx.startPay(myActivity, null, null, tn, mMode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

            // 插件未安装或需升级
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");

            // The button that installs the plugin is registered as the negative button, and the
            // dismiss-only one as the positive button.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UPPayAssistEx.installUPPayPlugin(myActivity);
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // RESULT_OK with request code 1 comes from the detail or evaluation screen and reloads
        // page 1.
        if (myActivity.RESULT_OK == resultCode) {
            if (requestCode == 1) {
                adapter.nextpage = 1;
                noReq = true;
                reqData();
            }
        } else {
            // Any other result code with a non-null Intent is read as a UnionPay result through
            // its "pay_result" extra.
            if (data == null) {
                return;
            }
            String str = data.getExtras().getString("pay_result");
            // "success" with result_data checks the signature before reporting. "success" without
            // it reports success. "fail" reports failure. "cancel" only shows a toast. A
            // JSONException leaves no result shown.
            if (str.equalsIgnoreCase("success")) {
                // 如果想对结果数据验签，可使用下面这段代码，但建议不验签，直接去商户后台查询交易结果
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        // 验签证书同后台验签证书 // 此处的verify，商户需送去商户后台做验签
                        boolean ret = verify(dataOrg, sign, mMode);
                        if (ret) {
                            // 验证通过后，显示支付结果
                            toPayResultActivity(0);
                        } else {
                            // 验证不通过后的处理
                            // 建议通过商户后台查询支付结果
                            toPayResultActivity(1);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // 未收到签名信息
                    // 建议通过商户后台查询支付结果
                    toPayResultActivity(0);
                }
            } else if (str.equalsIgnoreCase("fail")) {
                toPayResultActivity(1);
            } else if (str.equalsIgnoreCase("cancel")) {
                String msg = "用户取消了支付";

                AAToast.toastShow(myActivity, msg);
            }

        }
    }

    // 不在本地验签，始终视为通过
    private boolean verify(String msg, String sign64, String mode) {
        // The parameters are not read; the result is decided without them.
        boolean ret = true;

        return ret;
    }

    /**
     * 0 shows success and reloads page 1 so the paid order moves to its new state. Any other value
     * only shows a failure toast.
     */
    public void toPayResultActivity(int from) {
        if (from == 0) {
            myActivity.toastShow("支付成功");
            adapter.nextpage = 1;
            // noReq is set to false here but to true in the cancel, receive and activity-result
            // reloads.
            noReq = false;
            reqData();
        } else {
            AAToast.toastShow(myActivity, "支付失败");

        }
    }

    /**
     * 广播接收器
     *
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        /**
         * Handles the WeChat result broadcast: 0 is success, -1 is failure, and -2 does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("pay_result_weixin"))
            {
                // getIntExtra defaults to 0, so a broadcast with this action but no extra is
                // reported as a success.
                if (intent.getIntExtra("pay_result_weixin", 0) == -2) {

                } else if (intent.getIntExtra("pay_result_weixin", 0) == -1) {
                    toPayResultActivity(1);
                } else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {
                    toPayResultActivity(0);
                }
            }

        }
    }

    /**
     * Field for the WeChat result receiver; this class does not register or unregister it.
     */
    private MyBroadcastReciver payreceiver;

    /**
     * Gson target for reqData's paging response. Only pageTotal and results are read here; results
     * feeds resetData or addData.
     */
    public class OrderDetail {
        public int end;
        public int page;
        public int pageTotal;
        public int start;
        public int total;

        public List<Order_Detail_Bean> results;
    }
}
