/*
 * Shows the signed-in user's orders for one state filter in a paged pull-to-refresh list, and
 * handles the actions on each order: cancel, delete, confirm receipt, buy again, evaluate and pay.
 * onCreate reads the filter from the "from" extra and builds the adapter, whose convert method
 * draws each order's goods and picks its buttons from order_state. It then calls reqData, which
 * requests page adapter.nextpage and either replaces or appends the rows. Most actions ask for
 * confirmation in a dialog, post the order id with the user token, and on success either reload
 * page 1 or drop the row. Alipay, WeChat and UnionPay results reach toPayResultActivity through
 * the handler, a broadcast receiver and onActivityResult, and a success there reloads the list.
 */
package com.lorrenia.hzy.activity;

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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AADate;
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
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout is bound through the xUtils ContentView annotation, and the ViewInject fields below
 * are filled from that layout; onCreate uses them only after super.onCreate has run.
 */
@ContentView(R.layout.activity_my_order_list)
public class MyOrderListActivity extends BaseFragmentActivity {
    /**
     * Filter code taken from the launching intent. Values 0 to 3 pick the title, and the same
     * number is sent unchanged as orderState in every reqData call. Any other value leaves the
     * title untouched.
     */
    private int mFrom;
    private XutilsImageLoader loader;
    @ViewInject(R.id.listview)
    ListView mListView;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Holds the loaded rows in mDatas and the page counter nextpage. reqData sends nextpage,
     * load-more raises it, and refresh and the action callbacks set it back to 1.
     */
    private AAComAdapter<Order_Detail_Bean> adapter;
    /****************************
     * 微信 支付处理
     ******************************************/
    private IWXAPI api;
    /**
     * Type of the receiver for the "pay_result_weixin" broadcast, whose onReceive turns the result
     * code into a toPayResultActivity call.
     */
    private MyBroadcastReciver payreceiver;

    /**********************
     * 银联支付处理
     *************************************************/
    private final String mMode = "00";

    /**
     * Compared with the return value of UPPayAssistEx.startPay in goUnionPay. Either of the last
     * two values opens the prompt to install the payment plugin.
     */
    public final static int PLUGIN_VALID = 0;
    public final static int PLUGIN_NOT_INSTALLED = -1;
    public final static int PLUGIN_NEED_UPGRADE = 2;
    // 用于调试流水号打印
    public final static String LOG_TAG = "PayDemo";

    // 支付参数
    private String mpayInfo;
    // 微信：1，银联：2，支付宝：0
    private int mpayType;


    /* 支付宝 */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Runs the blocking PayTask.pay call on a new thread. The raw result string comes back as an
     * SDK_PAY_FLAG message to handler, so the outcome is parsed and shown on the thread that owns
     * the handler.
     */
    private void goAliPay(final String payInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(myActivity);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo,true);
                // The result travels in msg.obj as a String, and handleMessage casts it back
                // before building a PayResult from it.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which gives the all-orders title and sends orderState 0
        // to the server.
        mFrom = getIntent().getIntExtra("from", 0);

        if (mFrom == 0) {
            mTitleBar.setTitle("全部订单");
        } else if (mFrom == 1) {
            mTitleBar.setTitle("待付款");
        } else if (mFrom == 2) {
            mTitleBar.setTitle("待收货");
        } else if (mFrom == 3) {
            mTitleBar.setTitle("待评价");
        }


        // 创建下拉刷新头部
        GiftRefreshView headerView = new GiftRefreshView(myActivity);

        refreshLayout.setHeaderView(headerView);

        refreshLayout.setOverScrollRefreshShow(false); // 隐藏Over-Scroll的刷新视图


        // The IWXAPI instance is created once here and reused by goWxPay to send the payment
        // request.
        api = WXAPIFactory.createWXAPI(myActivity, "YOUR_WX_APP_ID");
        loader = new XutilsImageLoader();
        // convert runs for every row that is bound. Because the holder's views may still show an
        // earlier order, each order-state case sets the visibility, text and listener of the
        // buttons it uses.
        adapter = new AAComAdapter<Order_Detail_Bean>(myActivity, R.layout.item_my_order_list) {
            @Override
            public void convert(final AAViewHolder holder, final Order_Detail_Bean item) {
                // add_time is formatted by AADate.getPointStrFroLongData before it is shown.
                holder.setText(R.id.time_tv, AADate.getPointStrFroLongData(item.getAdd_time()));

                LinearLayout lin_goods = holder.getLine(R.id.lin_goods);
                // Clears any goods views left from an earlier bind before this order's goods are
                // added, so goods never pile up on a reused row.
                lin_goods.removeAllViews();
                // Counts units, not lines: two goods with num 2 and 3 give "共5件商品" in the total
                // text set after the switch.
                int goodsCount = 0;
                for (Order_Detail_Good_Bean good : item.getGoods()) {
                    View view_good = getLayoutInflater().inflate(R.layout.item_my_order_list_good, null);

                    ((TextView) view_good.findViewById(R.id.name_tv)).setText(good.getSku_name());
                    // With no prop names, the spec line shows pvalue as it is. Otherwise the names
                    // and values are paired below.
                    if (AACom.isEmpty(good.getProp())) {
                        ((TextView) view_good.findViewById(R.id.spec_tv)).setText(good.getPvalue());
                    } else {

                        // prop and pvalue are parallel comma lists matched by index. For example
                        // prop "颜色,尺码" with pvalue "红,L" gives "颜色:红;尺码:L". pvalue must have at
                        // least as many entries as prop, or the index lookup throws.
                        String[] propArray = good.getProp().split(",");
                        String[] pvalueArray = good.getPvalue().split(",");
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < propArray.length; i++) {
                            if (i == 0) {
                                sb.append(propArray[i] + ":" + pvalueArray[i]);
                            }else {
                                sb.append(";"+propArray[i] + ":" + pvalueArray[i]);
                            }
                        }

                        ((TextView) view_good.findViewById(R.id.spec_tv)).setText(sb.toString());
                    }

                    ((TextView) view_good.findViewById(R.id.price_tv)).setText("￥" + AAMethod.get2price(good.getPrice() + ""));
                    ((TextView) view_good.findViewById(R.id.num_tv)).setText("X" + good.getNum());

                    // Shows the points for this single good, unlike the order-level points used
                    // for the total when payment_type is "1".
                    TextView point_tv = (TextView) view_good.findViewById(R.id.point_tv);
                    point_tv.setText("积分：" + good.getPoint());
                    TextView tv_state = (TextView) view_good.findViewById(R.id.tv_state);
                    // The tag depends on the order's type but is set on each good's view, so every
                    // good in one order shows the same label. Types other than 2, 3 and 4 hide it.
                    if (item.getOrder_type().equals("4")) {
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("私人订制");
                    } else if (item.getOrder_type().equals("3")) {
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("微定制");
                    }else if (item.getOrder_type().equals("2")) {
                        tv_state.setVisibility(View.VISIBLE);
                        tv_state.setText("礼包兑换");
                    }else {
                        tv_state.setVisibility(View.GONE);
                    }

                    ImageView iv = (ImageView) view_good.findViewById(R.id.iv_good);
                    // The image URL is the goods_image path with Contants.IMAGE_HOST put in front
                    // of it.
                    loader.displayImage(myActivity, Contants.IMAGE_HOST+good.getGoods_image(), iv);
                    // Adds this good's quantity to the running unit count.
                    goodsCount+=good.getNum();

                    lin_goods.addView(view_good);
                }

                // Tapping the goods block opens the order detail with request code 1. When that
                // screen returns RESULT_OK, onActivityResult reloads page 1.
                lin_goods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(myActivity, MyOrderDetailActivity.class);
                        intent.putExtra("orderId", item.getId() + "");
                        animStartActivityForResult(intent, 1);
                    }
                });

                // orderState stays empty for any code the switch does not list, and the default
                // branch leaves the buttons as the holder had them. Integer.parseInt runs outside
                // the try blocks, so a non-numeric order_state throws out of convert.
                String orderState = "";
                // 0已取消; 10待付款; 20待发货; 30待收货; 40交易成功
                switch (Integer.parseInt(item.getOrder_state())) {
                    case 10:
                        // An exception while setting up the buttons is printed and the rest of
                        // this case is skipped. The state text and totals after the switch are
                        // still set.
                        try {
                            orderState = "待付款";
                            // Unpaid order: btn3 is hidden, btn2 cancels the order and btn1 starts
                            // payment.
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);
                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setText("取消订单");
                            btn2.setVisibility(View.VISIBLE);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                            btn2.setTextColor(getResources().getColor(R.color.black_main));
                            // The 5dp padding is turned into pixels for each side. It is applied
                            // after setBackgroundResource because setting a background can replace
                            // the view's padding with the drawable's own.
                            btn2.setPadding(AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The id is made into a String by concatenation because every
                                    // request body sends orderId as text.
                                    cancleOrder(item.getId() + "");
                                }
                            });

                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setText("立即付款");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // A new PayDialog is made for each tap and given the amount
                                    // due from getPayPrice and the order number.
                                    PayDialog payDialog = new PayDialog();
                                    payDialog.setData(myActivity, getPayPrice(item), item.getOrder_sn());
                                    payDialog.show(myActivity.getFragmentManager(), "PayDialog");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // In state 20 the confirm button only shows a wait toast. receiveOrder is
                    // wired to it only in state 30.
                    case 20:
                        try {
                            orderState = "待发货";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);
                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);
                            btn2.setTextColor(getResources().getColor(R.color.red));
                            btn2.setText("再次购买");
                            // Buy-again is hidden for order types 3 and 4 but still gets its
                            // listener. The same check is repeated in the states 30, 40 and 0.
                            if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {// 微定制、私人订制
                                btn2.setVisibility(View.GONE);
                            } else {
                                btn2.setVisibility(View.VISIBLE);
                            }
                            btn2.setPadding(AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goBuy(item.getId() + "");
                                }
                            });

                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setText("确认收货");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AAToast.toastShow(myActivity, "请稍等，订单还在准备中");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Same buttons as state 20, except that btn1 really confirms receipt through
                    // receiveOrder.
                    case 30:
                        try {
                            orderState = "待收货";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);
                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);
                            btn2.setTextColor(getResources().getColor(R.color.red));
                            btn2.setText("再次购买");
                            if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {// 微定制、私人订制
                                btn2.setVisibility(View.GONE);
                            } else {
                                btn2.setVisibility(View.VISIBLE);
                            }
                            btn2.setPadding(AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5),
                                    AAMethod.dip2px(myActivity, 5));

                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goBuy(item.getId() + "");
                                }
                            });

                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("确认收货");
                            btn1.setVisibility(View.VISIBLE);
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    receiveOrder(item.getId() + "");
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Completed order: btn1 is buy-again, and what btn2 and btn3 show depends on
                    // whether the order can still be evaluated.
                    case 40:
                        try {
                            orderState = "交易成功";
                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("再次购买");
                            if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {// 微定制、私人订制
                                btn1.setVisibility(View.GONE);
                            } else {
                                btn1.setVisibility(View.VISIBLE);
                            }
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goBuy(item.getId() + "");

                                }
                            });

                            // An unevaluated order (evaluation_state "0") that is not type "4"
                            // gets evaluate on btn2 and delete on btn3. Otherwise delete moves to
                            // btn2, and btn3 becomes INVISIBLE, which keeps its space in the row.
                            if (item.getEvaluation_state().equals("0")
                                    && !item.getOrder_type().equals("4")) {

                                TextView btn2 = holder.getTextView(R.id.btn2);
                                btn2.setVisibility(View.VISIBLE);
                                btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                                btn2.setTextColor(getResources().getColor(R.color.black_main));
                                btn2.setText("评价");
                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(myActivity, Goods_Evaluate_Activity.class);
                                        // The whole order is serialized to JSON with getGson as
                                        // the "myorder" extra. Request code 1 makes a RESULT_OK
                                        // return reload page 1.
                                        intent.putExtra("myorder", getGson().toJson(item));
                                        animStartActivityForResult(intent, 1);

                                    }
                                });

                                TextView btn3 = holder.getTextView(R.id.btn3);
                                btn3.setVisibility(View.VISIBLE);
                                btn3.setText("删除");
                                btn3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // holder.getPosition() is read when the button is tapped,
                                        // and deleteOrder later uses it as the index into
                                        // adapter.mDatas.
                                        deleteOrder(item.getId() + "", holder.getPosition());
                                    }
                                });
                            } else {
                                TextView btn3 = holder.getTextView(R.id.btn3);
                                btn3.setVisibility(View.INVISIBLE);
                                TextView btn2 = holder.getTextView(R.id.btn2);
                                btn2.setVisibility(View.VISIBLE);
                                btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
                                btn2.setText("删除");
                                btn2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        deleteOrder(item.getId() + "", holder.getPosition());
                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Cancelled order: btn3 is hidden, btn2 deletes and btn1 is buy-again.
                    case 0:
                        try {
                            orderState = "已取消";
                            TextView btn3 = holder.getTextView(R.id.btn3);
                            btn3.setVisibility(View.GONE);
                            TextView btn2 = holder.getTextView(R.id.btn2);
                            btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);

                            btn2.setVisibility(View.VISIBLE);
                            btn2.setText("删除");
                            btn2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteOrder(item.getId() + "", holder.getPosition());
                                }
                            });
                            TextView btn1 = holder.getTextView(R.id.btn1);
                            btn1.setText("再次购买");
                            btn1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goBuy(item.getId() + "");
                                }
                            });
                            if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {// 微定制、私人订制
                                btn1.setVisibility(View.GONE);
                            } else {
                                btn1.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                // Set after the switch so that every branch, including default, writes the state
                // label and the unit count.
                holder.setText(R.id.state_tv, orderState);
                holder.setText(R.id.sum_num_tv, "共" + goodsCount + "件商品");
                String myprice;
                String ems;
                // Point-paid orders (payment_type "1") show their points as the total. All others
                // show the money due from getPayPrice. For example, points 500 gives "合计：500积分".
                // Both forms show the shipping fee formatted by Tool.priceFormat.
                if (item.getPayment_type().equals("1")) {
                    myprice = "合计：" + item.getPoints() + "积分";
                    ems = "(含运费￥" + Tool.priceFormat(item.getShipping_fee()) + ")";
                } else {
                    myprice = "合计：￥" + Tool.priceFormat(getPayPrice(item));
                    ems = "(含运费￥" + Tool.priceFormat(item.getShipping_fee()) + ")";
                }
                holder.setText(R.id.ems_tv, ems);
                holder.setText(R.id.sum_price_tv, myprice);
            }
        };

        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            }
        });
        // The first page is requested here, with whatever nextpage the adapter starts with, before
        // the refresh listener is attached.
        reqData();
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more raises nextpage before the request, so reqData's success handler sees
                // a page other than 1 and appends. noReq is set false here and in refresh, while
                // the action callbacks set it true.
                adapter.nextpage++;
                noReq = false;
                reqData();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Pull-to-refresh resets to page 1, so the response replaces all rows.
                adapter.nextpage = 1;
                noReq = false;
                reqData();
            }
        });
    }

    /**
     * 获取应付款项
     */
    private double getPayPrice(Order_Detail_Bean item) {
        // Amount due is order_amonnt minus rcb_amount when rcb_amount parses to a positive number.
        // For example, 100.0 with "30" gives 70.0, while "" or "0" gives 100.0. A non-numeric
        // rcb_amount makes parseDouble throw.
        double priice = TextUtils.isEmpty(item.getRcb_amount()) || Double.parseDouble(item.getRcb_amount()) <= 0 ? item
                .getOrder_amonnt() : (item.getOrder_amonnt() - Double
                .parseDouble(item.getRcb_amount()));
        return priice;
    }

    /**
     * Posts the filter mFrom as orderState and the current nextpage as a string page number to
     * ConInterface.OrderList, with the user token from SpUtils.getUserToken.
     */
    public void reqData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderState", mFrom);
            jsonObject.put("page", adapter.nextpage + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity,
                ConInterface.OrderList, jsonObject.toString(),
                SpUtils.getUserToken(myActivity));
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String res) {
                super.onSuccess(res);
                // isError and data are read only after super.onSuccess(res) has run. data is
                // parsed with Gson into OrderDetail.
                if (!isError) {
                    OrderDetail detail = getGson().fromJson(data,OrderDetail.class);
                    // Page 1 replaces the adapter's rows; any later page is appended to them.
                    if (adapter.nextpage == 1) {
                        adapter.resetData(detail.results);
                    } else {
                        adapter.addData(detail.results);
                    }
                    // Load-more is turned off once the page just loaded reaches pageTotal. For
                    // example, with pageTotal 3 it turns off after page 3. A pageTotal of 0 also
                    // turns it off on page 1.
                    if (adapter.nextpage >= detail.pageTotal) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops both the load-more and the refresh indicators, because either gesture, or
                // neither, may have started this request.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        });

    }

    /**
     * Asks for confirmation, then posts orderId to ConInterface.CancleOrder. On success it toasts
     * and reloads page 1, so the cancelled order shows with its new state or drops out of a
     * filtered list.
     */
    private void cancleOrder(final String orderId) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要取消此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                System.out.println("订单id-----------------" + orderId);
                Ahttp httpRequest = new Ahttp(myActivity,
                        ConInterface.CancleOrder, jsonObject.toString(),
                        SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            toastShow("订单已取消");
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
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After confirmation, posts orderId to ConInterface.DeleteOrder. On success it removes the row
     * at the given index and redraws, so the other loaded pages stay without a new request.
     */
    private void deleteOrder(final String orderId,final int position) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要删除此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Ahttp httpRequest = new Ahttp(myActivity,
                        ConInterface.DeleteOrder, jsonObject.toString(),
                        SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            toastShow("订单已删除");
                            adapter.mDatas.remove(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * After confirmation, posts orderId to ConInterface.ReceiveOrder. On success it toasts and
     * reloads page 1 so the order moves to its next state.
     */
    private void receiveOrder(final String orderId) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定已收货吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("orderId", orderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Ahttp httpRequest = new Ahttp(myActivity,
                        ConInterface.ReceiveOrder, jsonObject.toString(),
                        SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {
                            toastShow("订单已收货");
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
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * Gson target for the order list response data. reqData reads only results and pageTotal.
     */
    public class OrderDetail {
        public int start;
        public int end;
        public int total;
        public int page;
        public int pageTotal;
        public List<Order_Detail_Bean> results;

    }

    /**
     * 再次购买
     */
    public void goBuy(String orderId) {
        // Posts orderId to Contants.BUY_AGAIN, using the token read with SpUtils.getStr under
        // "userToken" rather than getUserToken. On success the raw response string is passed as
        // "bean", with from 2, to ShoppingCarSubmitActivity.
        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(
                myActivity, Contants.BUY_AGAIN, ob.toString(),
                SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError) {
                    Intent intent = new Intent();
                    intent.putExtra("bean", responseInfo);
                    intent.putExtra("from", 2);
                    intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
                    animStartActivity(intent);
                }
            }
        });

    }

    /**
     * 支付
     */
    public void pay(String ordersn) {
        JSONObject ob = new JSONObject();
        try {
            // paymentCode follows mpayType: for example, 1 gives "wxpay". Any value other than 0,
            // 1 or 2 sends no paymentCode, only orderSn.
            if (mpayType == 0) {    // 支付宝支付接口
                ob.put("paymentCode", "alipay");
            } else if (mpayType == 1) {    // 微信支付接口
                ob.put("paymentCode", "wxpay");
            } else if (mpayType == 2) {    // 银联支付接口
                ob.put("paymentCode", "union");
            }

            ob.put("orderSn", ordersn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Ahttp httpRequest = new Ahttp(myActivity, Contants.PAY, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        httpRequest.send(new ArequestCallBack<String>(myActivity,httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (!isError){
                    try {
                        JSONObject obj = new JSONObject(responseInfo);
                        // The "data" field of the response is the payment parameter string handed
                        // to the SDK. If parsing fails, mpayInfo keeps its earlier value, and that
                        // value is still passed on below.
                        mpayInfo = obj.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The same mpayType that chose paymentCode chooses which SDK call gets
                    // mpayInfo.
                    if (mpayType == 0){ // 支付宝调用自己的支付接口
                        goAliPay(mpayInfo);
                    }else if (mpayType == 1){ // 微信调用微信的支付接口
                        goWxPay(mpayInfo);
                    }else if (mpayType == 2){ // 银联调用银联支付接口
                        goUnionPay(mpayInfo);
                    }
                }
            }
        });
    }

    /**
     * Created in a field initializer while the activity is being built, so handleMessage runs on
     * the main thread, where the toasts and reqData in toPayResultActivity are run.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string that the worker thread sent, and
                    // resultStatus is taken from it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                            // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toPayResultActivity(0);
                    } else {
                            // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                        }
                        // Every status other than 9000, 8000 included, ends in the failure path.
                        toPayResultActivity(1);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Parses the server's payment data. If it contains a "retcode" key, no request is sent.
     * Otherwise the keys prepayid, noncestr, timestamp, package and sign fill the PayReq. A
     * missing key throws JSONException, which is caught, and nothing is sent.
     */
    public void goWxPay(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
            if (null != json && !json.has("retcode")) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";
                // The outcome is not returned here. It is expected back as the "pay_result_weixin"
                // broadcast that MyBroadcastReciver handles.
                api.sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the UnionPay plugin with the transaction string from pay and the mode mMode. The
     * plugin's result comes back through onActivityResult.
     */
    public void goUnionPay(String tn) {
        int ret = UPPayAssistEx.startPay(myActivity, null, null, tn,
                mMode);
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
            Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
            // 提示重新下载安装插件
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            builder.setTitle("提示");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            // The confirm label sits on the negative button and starts installUPPayPlugin. The
            // positive button, labelled cancel, only dismisses.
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

    /**
     * RESULT_OK with request code 1 (from the detail and evaluation screens) reloads page 1. Any
     * other result that carries data is read as a UnionPay result through its pay_result extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    adapter.nextpage = 1;
                    noReq = true;
                    reqData();
                    break;
            }

        } else if (data != null) {
            /*************************************************
             * 处理银联手机支付控件返回的支付结果
             ************************************************/
            String str = data.getExtras().getString("pay_result");
            // On success with result_data, the sign and data fields are passed to verify with
            // mMode, and its answer picks success or failure. A JSONException shows nothing.
            // Success without result_data counts as paid.
            if (str.equalsIgnoreCase("success")) {
                if (data.hasExtra("result_data")) {
                    String result = data.getExtras().getString("result_data");
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String sign = resultJson.getString("sign");
                        String dataOrg = resultJson.getString("data");
                        boolean ret = verify(dataOrg, sign, mMode);
                        if (ret) {
                            // 支付成功
                            toPayResultActivity(0);
                        } else {
                            // 支付失败
                            toPayResultActivity(1);
                        }
                    } catch (JSONException e) {
                    }
                } else {
                    // 未收到签名信息
                    toPayResultActivity(0);
                }
            } else if (str.equalsIgnoreCase("fail")) {
                // 支付失败
                toPayResultActivity(1);
            } else if (str.equalsIgnoreCase("cancel")) {
                // 用户取消了支付
                String msg = "用户取消了支付";
                // Cancel only shows a toast and does not reload the list. Any pay_result other
                // than success, fail or cancel does nothing.
                AAToast.toastShow(myActivity, msg);
            }
        }
    }


    /**
     * Takes the signed data, its signature and the mode. onActivityResult treats the returned
     * boolean as the success flag.
     */
    private boolean verify(String msg, String sign64, String mode) {
        // 未做验签，始终返回 true
        return true;
    }

    /**
     * Starts no screen. 0 toasts success and reloads page 1 with noReq false so the paid order
     * shows its new state, and any other value only toasts failure.
     */
    public void toPayResultActivity(int from) {
        if (from == 0) {
            toastShow("支付成功");
            adapter.nextpage = 1;
            noReq = false;
            reqData();
        } else {
            AAToast.toastShow(myActivity, "支付失败");
        }
    }

    /**
     * Turns the "pay_result_weixin" broadcast into a payment outcome.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("pay_result_weixin")) {

                // The int extra has the same name as the action. A missing extra defaults to 0 and
                // counts as success. -1 is failure, -2 and any other value do nothing.
                if (intent.getIntExtra("pay_result_weixin", 0) != -2) {
                    if (intent.getIntExtra("pay_result_weixin", 0) == -1) {
                        toPayResultActivity(1);// 0成功1失败
                    } else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {
                        toPayResultActivity(0);
                    }
                }
            }

        }
    }
}
