/*
 * Shows one order's details and runs the actions that order's state allows. onResume calls
 * getOrderDetail, which posts the orderId from the launching intent and fills the state line,
 * address, times, amounts, goods rows and bottom buttons from the parsed Order_Detail_Bean.
 * BtnClickListener routes button taps by view id and order state. Cancel and confirm-receipt ask
 * in a dialog, post, then call getOrderDetail again. Delete finishes the screen. The fields mbean
 * and rcb_temp are overwritten by each detail response and read by the price line and the
 * listeners.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.widget.AppTitleBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each resume re-requests the order, so every view below is rewritten whenever the user comes back
 * from payment, logistics or evaluation screens.
 */
public class MineOrderDetailActivity extends BaseFragmentActivity {
    private AppTitleBar mAppTitleBar;
    private TextView mTvOrderState;
    private ImageView mLocation;
    private TextView mAddressMan;
    private TextView mAddressPhone;
    private TextView mAddressDetail;
    private TextView mTvDetailTime;
    private LinearLayout mLinerGoods;
    private TextView mTvJinE;
    private TextView mTvYouHuiQuan;
    private TextView mTvDianZiQuan;
    private TextView mTvFee;
    private TextView mTvOrderPay;
    private TextView mTvCreateTime;
    private TextView mTvPayTime;
    private TextView mTvSendTime;
    private TextView mTvTradeTime;
    private TextView mBtn3;
    private TextView mBtn2;
    private TextView mConnect;
    private TextView mBtn1;
    /**
     * Read once from the "orderId" string extra and reused for every detail request; btn1's
     * payment path parses this same string as an int, so it must hold digits.
     */
    private String orderId;
    private RelativeLayout mRelBottom;
    /**
     * Replaced by each detail response; listeners set up in that response capture the instance
     * current at the time they were made.
     */
    private Order_Detail_Bean mbean;
    /**
     * Two fixed decimals, e.g. 3.5 becomes "3.50" and 12 becomes "12.00".
     */
    private DecimalFormat formatter = new DecimalFormat("0.00");

    /**
     * Holds the rcb amount from a response and is subtracted from the order total; it is only
     * reassigned when the response carries a non-empty rcb value, otherwise the earlier value
     * stays.
     */
    private double rcb_temp = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_order_detail);
        initView();
    }

    /**
     * Only binds views and the two static click handlers; all data-dependent content is filled
     * later in getOrderDetail.
     */
    private void initView() {
        orderId = getIntent().getStringExtra("orderId");
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mTvOrderState = (TextView) findViewById(R.id.tv_order_state);
        mLocation = (ImageView) findViewById(R.id.location);
        mAddressMan = (TextView) findViewById(R.id.address_man);
        mAddressPhone = (TextView) findViewById(R.id.address_phone);
        mAddressDetail = (TextView) findViewById(R.id.address_detail);
        mTvDetailTime = (TextView) findViewById(R.id.tv_detail_time);
        mLinerGoods = (LinearLayout) findViewById(R.id.liner_goods);
        mTvJinE = (TextView) findViewById(R.id.tv_jin_e);
        mTvYouHuiQuan = (TextView) findViewById(R.id.tv_you_hui_quan);
        mTvDianZiQuan = (TextView) findViewById(R.id.tv_dian_zi_quan);
        mTvFee = (TextView) findViewById(R.id.tv_fee);
        mTvOrderPay = (TextView) findViewById(R.id.tv_order_pay);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        mTvPayTime = (TextView) findViewById(R.id.tv_pay_time);
        mTvSendTime = (TextView) findViewById(R.id.tv_send_time);
        mTvTradeTime = (TextView) findViewById(R.id.tv_trade_time);
        mBtn3 = (TextView) findViewById(R.id.btn3);
        mBtn2 = (TextView) findViewById(R.id.btn2);
        mConnect = (TextView) findViewById(R.id.tv_connect);
        mBtn1 = (TextView) findViewById(R.id.btn1);
        mRelBottom = (RelativeLayout) findViewById(R.id.rel_bottom);
        mAppTitleBar.setTitle("订单详情");
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Opens a chat with a service account through the mqqwpa URL scheme.
        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qq = "";
                // alternate between the two service accounts
                if (Contants.count % 2 == 0) {
                    qq = "1000000001";
                } else {
                    qq = "1000000002";
                }
                Contants.count++;
                // startActivity throws when no installed app handles the scheme; the catch turns
                // that into a toast asking the user to install the client.
                try {
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;// uin是发送过去的qq号码
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                } catch (Exception e) {
                    toastShow("请安装QQ客户端");
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("MineOrderDetailActivity", " onResume——————————————————————————————————————————————————————执行");
        // Fetched here rather than in onCreate so a state change made on another screen shows as
        // soon as this one returns to the front.
        getOrderDetail();
    }

    /**
     * 获取订单详情
     */
    private void getOrderDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            // The request body is {"orderId": ...} and the user token is read from SpUtils on each
            // call.
            Ahttp ahttp = new Ahttp(myActivity, ConInterface.OrderDetail, jsonObject.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.i("MineOrderDetailActivity", "订单详情" + res);
                    // super.onSuccess runs first because the code below reads isError and data
                    // from the callback after it; on error nothing on screen changes.
                    if (isError) return;
                    mbean = getGson().fromJson(data, Order_Detail_Bean.class);
                    String order_state = mbean.getOrder_state();
                    // "10" awaits payment, "20" awaits shipping, "30" is shipped, "40" is
                    // complete; any other value, including null, shows as cancelled.
                    mTvOrderState.setText("10".equals(order_state) ? "等待买家付款" :
                            "20".equals(order_state) ? "等待卖家发货" :
                                    "30".equals(order_state) ? "卖家已发货" :
                                            "40".equals(order_state) ? "订单完成" : "订单已取消");
                    setAddress(mbean.getReciver_info());
                    // Only the text before the first space of add_time is passed on, and setTime
                    // parses it as epoch milliseconds.
                    mTvDetailTime.setText(setTime(mbean.getAdd_time().split(" ")[0]));
                    String[] times = {"创建时间：","付款时间：", "发货时间:", "成交时间："};


                    // Each further state reveals one more time line: 10 shows creation only, 20
                    // adds payment, 30 adds shipping, 40 adds completion; other states leave
                    // visibility as the layout or a previous response left it.
                    if ("10".equals(order_state)){
                        mTvCreateTime.setVisibility(View.VISIBLE);
                        mTvPayTime.setVisibility(View.GONE);
                        mTvSendTime.setVisibility(View.GONE);
                        mTvTradeTime.setVisibility(View.GONE);
                    }  else if ("20".equals(order_state)){
                        mTvCreateTime.setVisibility(View.VISIBLE);
                        mTvPayTime.setVisibility(View.VISIBLE);
                        mTvSendTime.setVisibility(View.GONE);
                        mTvTradeTime.setVisibility(View.GONE);
                    }  else if ("30".equals(order_state)){
                        mTvCreateTime.setVisibility(View.VISIBLE);
                        mTvPayTime.setVisibility(View.VISIBLE);
                        mTvSendTime.setVisibility(View.VISIBLE);
                        mTvTradeTime.setVisibility(View.GONE);
                    }
                    else if ("40".equals(order_state)){
                        mTvCreateTime.setVisibility(View.VISIBLE);
                        mTvPayTime.setVisibility(View.VISIBLE);
                        mTvSendTime.setVisibility(View.VISIBLE);
                        mTvTradeTime.setVisibility(View.VISIBLE);
                    }

                    // All four lines get text whatever their visibility; a missing time goes
                    // through setTime's empty branch and shows the current time.
                    mTvCreateTime.setText(times[0]+setTime(mbean.getAdd_time()));
                    mTvPayTime.setText(times[1]+setTime(mbean.getPayment_time()));
                    mTvSendTime.setText(times[2]+setTime(mbean.getDelivery_date()));
                    mTvTradeTime.setText(times[3]+setTime(mbean.getFinished_time()));


                    mTvJinE.setText("+￥" + formatter.format(mbean.getGoods_amount()));
                    String price = "不可用";
                    // An empty, zero or negative voucher price shows "不可用" (unavailable); e.g. "5"
                    // shows "￥5.00". A non-numeric value makes parseDouble throw.
                    if (!TextUtils.isEmpty(mbean.getVoucher_price())) {
                        double temp = Double.parseDouble(mbean.getVoucher_price());
                        if (temp > 0) {
                            price = "￥" + formatter.format(temp);
                        }
                    }
                    mTvYouHuiQuan.setText(price);

                    String rcb_amount = "不可用";
                    String rcb_price = mbean.getRcb_amount();
                    // Same rule as the voucher line, but the parsed value is kept in rcb_temp
                    // because the payable total below needs it.
                    if (!TextUtils.isEmpty(rcb_price)) {
                        rcb_temp = Double.parseDouble(mbean.getRcb_amount());
                        if (rcb_temp > 0) {
                            rcb_amount = "￥" + formatter.format(rcb_temp);
                        }
                    }
                    mTvDianZiQuan.setText(rcb_amount);


                    mTvFee.setText("+￥" + formatter.format(mbean.getShipping_fee()));
                    // Payable amount is order_amonnt minus rcb_temp, e.g. 120.5 and 20 give
                    // "￥100.50"; the voucher price is not subtracted here.
                    mTvOrderPay.setText("￥" + formatter.format(mbean.getOrder_amonnt()-rcb_temp));
                    List<Order_Detail_Good_Bean> goods = mbean.getGoods();
                    // Rebuilds the goods rows; the list must be non-null because initGoodsList
                    // calls size on it.
                    initGoodsList(mLinerGoods, goods);
                    mLinerGoods.setOnClickListener(new BtnClickListener(mbean));
                    // btn1 appears only in states 10 and 30, labelled pay or confirm receipt, and
                    // its empty label in other states is never seen.
                    mBtn1.setVisibility((("10".equals(order_state)) | ("30".equals(order_state))) ? View.VISIBLE : View.GONE);
                    mBtn1.setText("10".equals(order_state) ? "付款" : "30".equals(order_state) ? "确认收货" : "");
                    // The bottom bar hides for state 20, and for state 40 once evaluation_state is
                    // "1"; every other case keeps it visible.
                    boolean b = (("40".equals(order_state)) && ("1".equals(mbean.getEvaluation_state())));
                    boolean b1 = ("20".equals(order_state));
                    mRelBottom.setVisibility((b | b1) ? View.GONE : View.VISIBLE);
                    // btn2 is cancel for 10 and 20, logistics for 30, evaluate for 40, and delete
                    // otherwise; BtnClickListener applies the same split.
                    mBtn2.setText(("10".equals(order_state)) | ("20".equals(order_state)) ? "取消订单" : "30".equals(order_state) ? "查看物流" :"40".equals(order_state) ? "去评价" : "删除订单");
                    mBtn3.setVisibility(View.GONE);
                    // A new listener per refresh binds each button to the bean just parsed, so
                    // taps act on the latest response.
                    mBtn1.setOnClickListener(new BtnClickListener(mbean));
                    mBtn2.setOnClickListener(new BtnClickListener(mbean));
                    mBtn3.setOnClickListener(new BtnClickListener(mbean));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("MineOrderDetailActivity", "____________" + e.toString());
        }

    }

    /**
     * Expects a JSON object string with keys name, phone, area and address; a parse error or
     * missing key is only printed, and the three views keep their previous text.
     */
    private void setAddress(String s) {
        try {
            JSONObject address = new JSONObject(s);
            mAddressMan.setText("收件人：" + address.getString("name"));
            mAddressPhone.setText(address.getString("phone"));
            // Area and detail address are joined with no separator.
            mAddressDetail.setText(address.getString("area") + address.getString("address"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
     */
    private String setTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        // Empty or null input falls back to the current time instead of failing.
        if (TextUtils.isEmpty(time)) {
            date = new Date();
        } else {
            // Non-numeric text such as "2020-01-01" makes parseLong throw NumberFormatException.
            date = new Date(Long.parseLong(time));
        }

        String date1 = sdf.format(date);
        return date1;
    }

    private void initGoodsList(LinearLayout linearLayout, List<Order_Detail_Good_Bean> goods) {
        // Cleared first because this runs on every refresh; without it goods rows would pile up on
        // each resume.
        linearLayout.removeAllViews();
        for (int i = 0; i < goods.size(); i++) {
            final Order_Detail_Good_Bean bean = goods.get(i);
            // Inflated without a parent, so root layout params from the item XML are dropped and
            // addView applies the LinearLayout's defaults.
            View v = LayoutInflater.from(myActivity).inflate(R.layout.item_my_order_detail, null);
            ImageView good_image = (ImageView) v.findViewById(R.id.good_image);
            TextView name_tv = (TextView) v.findViewById(R.id.name_tv);
            TextView price_tv = (TextView) v.findViewById(R.id.price_tv);
            TextView spec_tv = (TextView) v.findViewById(R.id.spec_tv);
            TextView num_tv = (TextView) v.findViewById(R.id.num_tv);
            String goods_image = bean.getGoods_image();
            if (TextUtils.isEmpty(goods_image)) {
                Glide.with(this).load(R.drawable.default_goods).into(good_image);
            } else {
                // Paths not starting with "http" are treated as relative and prefixed with
                // Contants.IMAGE_HOST; the default drawable shows while loading and on failure.
                Glide.with(this).load(goods_image.startsWith("http")?goods_image:Contants.IMAGE_HOST+goods_image).error(R.drawable.default_goods).placeholder(R.drawable.default_goods).into(good_image);
            }
            name_tv.setText(bean.getSku_name());
            spec_tv.setText(bean.getGoods_msg());
            price_tv.setText("￥" + formatter.format(bean.getPrice()));
            num_tv.setText("x" + bean.getNum());
            linearLayout.addView(v);
            // Tapping a product image opens its detail screen, passing goods_id as an int under
            // "good_id".
            good_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.setClass(myActivity, GoodDetailActivity.class);
                    int goods_id = bean.getGoods_id();
                    i.putExtra("good_id", goods_id);
                    animStartActivity(i);
                }
            });

        }
    }

    /**
     * Nothing is sent until the user confirms; on success the detail is re-fetched so the state
     * and buttons update in place.
     */
    private void cancelOrder(final String orderId) {
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定要取消此订单吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before the request starts so the dialog cannot be confirmed twice
                // while the request runs.
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("orderId", orderId);

                    Ahttp ahttp = new Ahttp(myActivity, ConInterface.CancleOrder, jsonObject.toString(),
                            SpUtils.getUserToken(myActivity));
                    ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            if (!isError) {
                                getOrderDetail();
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
     * One class serves all three buttons; it picks the action from the tapped view's id and the
     * captured order's state, matching the labels set in getOrderDetail.
     */
    private class BtnClickListener implements View.OnClickListener {
        private Order_Detail_Bean order;

        BtnClickListener(Order_Detail_Bean order) {
            this.order = order;
        }

        @Override
        public void onClick(View v) {
            String state = order.getOrder_state();
            Intent i = new Intent();
            switch (v.getId()) {
                case R.id.btn1:
                    if ("10".equals(state)) {
                        // Payment uses the activity's orderId string parsed to int, not
                        // order.getOrder_id(); non-digit text throws NumberFormatException here.
                        int anInt = Integer.parseInt(orderId);
                        //付款操作
                        i.setClass(myActivity, ShoppingCarSubmitActivity.class);
                        i.putExtra("orderId", anInt);
                        // "from" = 2 is the same marker goBuy sends to ShoppingCarSubmitActivity.
                        i.putExtra("from", 2);
                        animStartActivity(i);

                    }
                    if ("30".equals(state)) {
                        // Confirm receipt sends the bean's own order id as a string; success
                        // triggers a refresh.
                        receiveOrder("" + order.getOrder_id());
                    }
                    break;
                case R.id.btn2:
                    // Delete runs only for state "0"; the state checks below are exclusive, so at
                    // most one branch fires per tap.
                    if ("0".equals(state)) {
                        deleteOrder(order);
                    }
                    if (("10".equals(state)) | ("20".equals(state))) {
                        cancelOrder("" + order.getOrder_id());
                    }
                    if ("30".equals(state)) {
                        // The whole bean is passed as an extra, so Order_Detail_Bean must be
                        // Serializable or Parcelable; the "ddxq" type is set for the logistics and
                        // evaluation screens to read.
                        i.setType("ddxq");
                        i.putExtra("bean", order);
                        i.setClass(myActivity, LogisticsActivity.class);
                        animStartActivity(i);
                    }
                    if ("40".equals(state)) {
                        i.setClass(myActivity, OrderEvaluateActivity.class);
                        i.setType("ddxq");
                        i.putExtra("bean", order);
                        animStartActivity(i);
                    }
                    break;
                case R.id.btn3:
                    if ("30".equals(state)) {
                    }
                    break;
            }
        }
    }

    /**
     * Takes the bean rather than an id string, so the id keeps the type getOrder_id returns in the
     * JSON body.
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
                    jsonObject.put("orderId", order.getOrder_id());
                    Ahttp ahttp = new Ahttp(myActivity, ConInterface.DeleteOrder, jsonObject.toString(),
                            SpUtils.getUserToken(myActivity));
                    ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            Log.i("MineOrderDetailActivity", "删除订单" + res);
                            if (!isError) {
                                // A deleted order has nothing left to show, so success closes the
                                // screen instead of refreshing.
                                finish();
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
     * Same confirm-then-post flow as cancelOrder, against the receive-order endpoint; a successful
     * response re-fetches the detail so the state moves on.
     */
    private void receiveOrder(final String orderId) {
        Log.i("MineOrderDetailActivity", " orderId=__________________" + orderId);
        final AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
        dialog.setMessage("您确定已收货吗？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject();
                    // Concatenation with "" keeps the id a JSON string value.
                    jsonObject.put("orderId", "" + orderId);
                    Ahttp ahttp = new Ahttp(myActivity, ConInterface.ReceiveOrder, jsonObject.toString(),
                            SpUtils.getUserToken(myActivity));
                    ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                        @Override
                        public void onSuccess(String res) {
                            super.onSuccess(res);
                            Log.i("MineOrderDetailActivity", "确认收货" + res);
                            if (!isError) {
                                getOrderDetail();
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
     * Posts the order id to BUY_AGAIN with the token stored under "userToken". On success it hands
     * the raw response string, not a parsed bean, to ShoppingCarSubmitActivity as "bean" with from
     * = 2.
     */
    public   void   goBuy(String orderId) {

        JSONObject ob = new JSONObject();
        try {
            ob.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(
                myActivity, Contants.BUY_AGAIN, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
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
}
