/*
 * Runs the checkout screen for one order. It renders either an order preview passed as JSON in the
 * "bean" extra or, in mode 2, an existing order fetched from the server. It shows the address,
 * goods rows, coupon, e-card and invoice choices and the totals, then creates and pays the order.
 * The "from" extra becomes mFrom, and each handler branches on it. getEms, getPrice, getEcardPrice
 * and getPayPoints derive the totals from mBean plus the chosen mCouponBean, mEcardBean and
 * isUsePoints, and updateBottomVisibility reruns them after every choice. Paying goes from submit
 * to the server's create-order call, then to pay, then to either an Alipay PayTask on a worker
 * thread (result via handler) or a WeChat PayReq (result via the "pay_result_weixin" broadcast);
 * both paths end in toPayResultActivity.
 */
package com.lorrenia.hzy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.ElectricCouponBean_Item;
import com.lorrenia.hzy.bean.InvoiceBean;
import com.lorrenia.hzy.bean.MyAddressBean;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.bean.ShopingCarSubmitBean;
import com.lorrenia.hzy.bean.ShoppingCarBean;
import com.lorrenia.hzy.bean.UnPayOrderBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.PayTypeWindow;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_shoppingcar_submit)
public class ShoppingCarSubmitActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.add_address_ly)
    LinearLayout add_address_ly;
    @ViewInject(R.id.address_ly)
    RelativeLayout address_ly;
    @ViewInject(R.id.good_ly)
    LinearLayout good_ly;
    @ViewInject(R.id.remark_et)
    EditText remark_et;
    @ViewInject(R.id.sure_tv)
    TextView sure_tv;
    @ViewInject(R.id.name_tv)
    TextView address_name_tv;
    @ViewInject(R.id.address_tv)
    TextView address_tv;
    @ViewInject(R.id.coupon_tv)
    TextView coupon_tv;
    @ViewInject(R.id.ecard_tv)
    TextView ecard_tv;
    @ViewInject(R.id.ecard_rl)
    RelativeLayout ecard_rl;
    @ViewInject(R.id.coupon_rl)
    RelativeLayout coupon_rl;
    /**
     * Preview parsed by setUiData and read by every price helper and by submit. It stays null in
     * mode 2, where orderBean holds the data instead.
     */
    private ShopingCarSubmitBean mBean;
    /**
     * Lists handed to CanUsedCouponAndEcardActivity. setUiData replaces them with the server's
     * lists, which may be null, so each reader checks for null before using size().
     */
    private ArrayList<ElectricCouponBean_Item> mEcardList = new ArrayList<>();
    private ArrayList<ElectricCouponBean_Item> mCouponList = new ArrayList<>();
    /**
     * The coupon and e-card the user picked, set by onActivityResult for requests 5 and 4. Null
     * means none is picked, and each price helper then counts zero for it.
     */
    private ElectricCouponBean_Item mCouponBean, mEcardBean;
    private XutilsImageLoader loader;
    @ViewInject(R.id.invoice_type_tv)
    TextView invoice_type_tv;
    @ViewInject(R.id.invoice_rl)
    RelativeLayout invoice_rl;
    /**
     * Invoice choice sent by submit. Null means no invoice, which is sent as an empty "invoice"
     * string.
     */
    private InvoiceBean mIncoiceBean;
    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    /**
     * Anchor view for showing payTypeWindow at the bottom of the screen.
     */
    @ViewInject(R.id.main_layout)
    private View mainView;
    @ViewInject(R.id.radiogroup)
    RadioGroup radiogroup;
    @ViewInject(R.id.radiogroup_point)
    RadioButton radiogroup_point;
    @ViewInject(R.id.radiogroup_online)
    RadioButton radiogroup_online;
    @ViewInject(R.id.sum_goodprice_rl)
    RelativeLayout sum_goodprice_rl;//商品合计
    @ViewInject(R.id.sum_goods_price_tv)
    TextView sum_goods_price_tv;//商品合计
    @ViewInject(R.id.sum_point_rl)
    RelativeLayout sum_point_rl;//总积分
    @ViewInject(R.id.sum_gift_rl)
    RelativeLayout sum_gift_rl;//换购价格
    @ViewInject(R.id.buy_ly)
    LinearLayout buy_ly;
    @ViewInject(R.id.leave_msg_rl)
    RelativeLayout leave_msg_rl;
    @ViewInject(R.id.sum_coupon_rl)
    RelativeLayout sum_coupon_rl;//优惠卷
    @ViewInject(R.id.sum_coupon_tv)
    TextView sum_coupon_tv;//优惠卷
    @ViewInject(R.id.sum_gift_tv)
    TextView sum_gift_tv;//换购价格
    @ViewInject(R.id.sum_ecard_tv)
    TextView sum_ecard_tv;//e卡
    @ViewInject(R.id.sum_point_tv)
    TextView sum_point_tv;//积分
    @ViewInject(R.id.sum_ecard_rl)
    RelativeLayout sum_ecard_rl;//e卡

    @ViewInject(R.id.sum_count_tv)
    TextView sum_count_tv;//件数
    /**
     * Label in front of tv_sum_price. updateBottomVisibility switches it between the money label
     * and the points label.
     */
    @ViewInject(R.id.tv_tag)
    TextView tv_tag;
    @ViewInject(R.id.tv_sum_price)
    TextView tv_sum_price;//总价格   积分总数
    @ViewInject(R.id.sum_ems_rl)
    RelativeLayout sum_ems_rl;//邮费
    @ViewInject(R.id.sum_ems_tv)
    TextView sum_ems_tv;//邮费
    @ViewInject(R.id.custom_made_rl)
    RelativeLayout customMadeRl;//定制

    /**
     * Snapshot of the "userInfo" preference, taken once in onCreate. Its points feed the points
     * confirmation view in windowClickListener. It is null when nothing is stored.
     */
    private UserBean userBean;

    /**
     * Cart row ids from the "str" extra, sent as "cartIds" only in mode 1.
     */
    private String cardsId;
    private PayTypeWindow payTypeWindow;//支付方式

    /**
     * Receiver registered in onCreate and unregistered in onDestroy. This exact instance must be
     * kept so the unregister call matches.
     */
    private MyBroadcastReciver payreceiver;
    /**
     * Order number used by pay and the result screen. It comes from the order detail in mode 2, or
     * from the create-order response's "data" in the other modes.
     */
    private String mordersn;
    /**
     * Running sum of num × price. setGoodList adds to it without resetting it, so it holds the
     * goods total only after a single call, which is what setUiData makes.
     */
    private double mPriceBefore;
    /**
     * Payment payload from the PAY response's "data". It is passed to Alipay as an order string
     * when payType is 0, or parsed as WeChat JSON when payType is 1.
     */
    private String mpayInfo;
    private int mEms;
    /**
     * WeChat API handle created in onCreate. pay uses it for the install check and goWxPay sends
     * the request through it.
     */
    private IWXAPI api;

    private int mFrom;//0 确认订单 1  购物车  2 确认支付
    /**
     * Card id from the "ecardid" extra, read only in mode 3 and sent as "cardId" by
     * rechangeSubmit.
     */
    private String eCardId;
    /**
     * True when the server's userPoints cover getPayPoints at load time. onCheckedChanged refuses
     * the points radio button while this is false.
     */
    private boolean isClickPoints;
    /**
     * Points payment chosen. It makes getEms ignore the coupon, sets buyType/orderType to 1 in
     * submit and switches the bottom bar to points.
     */
    private boolean isUsePoints;
    private String skuid;
    /**
     * Value from PayTypeWindow.getType(). The branches treat 0 as Alipay, 1 as WeChat and 2 as
     * points.
     */
    private int payType = 0;
    /**
     * Sent as "type" by pay and passed to the result screen. Nothing in this class changes it.
     */
    private String orderType = "1";
    /**
     * Set when any goods row has type "2". onCreate reads it once, right after setUiData. A later
     * change made by setOrderGoodList in mode 2 comes after that read and does not alter the row's
     * visibility.
     */
    private boolean isMadeShow = false;
    /**
     * Order to load in mode 2, from the "orderId" extra. It is -1 when the extra is absent.
     */
    private int orderId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sure_tv.setBackgroundColor(getResources().getColor(R.color.black));

        // Mode defaults to 0 when the extra is missing. The later branches use 0 and 1 for new
        // orders, 2 for paying an existing order and 3 for a gift exchange.
        mFrom = getIntent().getIntExtra("from", 0);
        // Expected to be a JSON object with a "data" member. It is not read in mode 2.
        String result = getIntent().getStringExtra("bean");
        if (mFrom == 2 && result != null) mFrom = 0;//再次购买：按新订单确认

        // In mode 2 the discounts are already fixed by the stored order. That is why the e-card
        // and coupon rows are disabled and repainted here, and the order is then loaded
        // asynchronously.
        if (mFrom == 0) {
            mTitleBar.setTitle("确认订单");
        } else if (mFrom == 2) {
            mTitleBar.setTitle("确认支付");
            orderId = getIntent().getIntExtra("orderId", -1);
            ecard_rl.setBackgroundResource(R.color.white);
            coupon_rl.setBackgroundResource(R.color.white);
            ecard_rl.setEnabled(false);
            coupon_rl.setEnabled(false);
            getOrderDetail();
        } else {
            mTitleBar.setTitle("确认订单");
            cardsId = getIntent().getStringExtra("str");
        }

        // The address row starts visible. setUiData or the order-detail callback switches to the
        // add-address row when there is no address.
        add_address_ly.setVisibility(View.GONE);
        address_ly.setVisibility(View.VISIBLE);

        GiftRefreshView headerView = new GiftRefreshView(myActivity);
        refreshLayout.setPureScrollModeOn(true);
        // The loader must exist before setUiData, because setGoodList uses it for every goods
        // image.
        loader = new XutilsImageLoader();

        userBean = getUserInfo();

        // The mode-3 extras are kept for rechangeSubmit, which sends them as skuId and cardId.
        if (mFrom == 3) {
            skuid = getIntent().getStringExtra("skuid");
            eCardId = getIntent().getStringExtra("ecardid");

        }
        // Modes 0, 1 and 3 render straight from the passed JSON. Mode 2 renders later, in
        // getOrderDetail's callback.
        if (mFrom != 2) {
            setUiData(result);

        }

        if (isMadeShow) {
            customMadeRl.setVisibility(View.VISIBLE);
        } else {
            customMadeRl.setVisibility(View.GONE);
        }
        radiogroup.setOnCheckedChangeListener(this);
        // windowClickListener is a field initializer, so it already exists when the popup is
        // built. The popup's pay button leads back to it.
        payTypeWindow = new PayTypeWindow(myActivity, windowClickListener, mFrom);
        // The app id passed here is the same value goWxPay puts in req.appId.
        api = WXAPIFactory.createWXAPI(myActivity, "YOUR_WX_APP_ID");
        // Registers for the WeChat outcome. Without this receiver a WeChat payment would never
        // lead to the result screen.
        registerBroadcast("pay_result_weixin");
    }

    /**
     * The value list holds raw resource ids. A click reaches this method only if the view's id is
     * in that list, and only ids matched by the switch below do anything.
     */
    @Event(type = View.OnClickListener.class, value = {2131690192, 2131689874, 2131689876, 2131689906, 2131689916,
            2131690282, 2131690282, 2131690280, 2131690284
    })
    private void getEvent(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // The add and change address flows use request codes 1 and 2. onActivityResult handles
            // both codes the same way.
            case R.id.add_address_ly:
                Intent intent = new Intent();
                intent.setClass(myActivity, AddrassManagerActivity.class);
                animStartActivityForResult(intent, 1);
                break;
            case R.id.address_ly:
                Intent intent1 = new Intent();
                intent1.setClass(myActivity, AddrassManagerActivity.class);
                animStartActivityForResult(intent1, 2);
                break;
            case R.id.invoice_rl:
                Intent intent2 = new Intent();
                intent2.setClass(myActivity, InvoiceActivity.class);
                intent2.putExtra("bean", mIncoiceBean);
                // InvoiceActivity gets the current invoice so it can preselect it. The result
                // comes back under request code 3.
                intent2.putExtra("from", mFrom == 1 ? 0 : mFrom);//发票页的 1 是只读，购物车结算要能选
                animStartActivityForResult(intent2, 3);
                break;
            case R.id.sure_tv://确认订单
                // Mode 3 exchanges the gift directly with no payment choice. The isFinishing check
                // avoids showing a popup window on an activity that is closing, which Android
                // rejects.
                if (mFrom == 3) {
                    rechangeSubmit();
                } else {
                    if (!myActivity.isFinishing()) {
                        payTypeWindow.showAtLocation(mainView, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.top_back_iv:
                animFinish();
                break;
            // Request 5 with from=1 lists coupons; request 4 with from=0 lists e-cards.
            // onActivityResult tells them apart by request code.
            case R.id.coupon_rl://优惠卷
                Intent intent4 = new Intent();
                intent4.setClass(myActivity, CanUsedCouponAndEcardActivity.class);
                intent4.putExtra("list", mCouponList);
                intent4.putExtra("from", 1);
                animStartActivityForResult(intent4, 5);
                break;
            case R.id.ecard_rl://电子卷
                Intent intent3 = new Intent();
                intent3.setClass(myActivity, CanUsedCouponAndEcardActivity.class);
                intent3.putExtra("list", mEcardList);
                intent3.putExtra("from", 0);
                animStartActivityForResult(intent3, 4);
                break;
            // With exactly one goods row the detail screen opens directly. The Serializable cast
            // picks the putExtra overload for a single bean. With more rows the whole list goes to
            // the list screen.
            case R.id.custom_made_rl:
                if (mBean != null) {
                    if (mBean.getGoodsList().size() == 1) {
                        Intent intent5 = new Intent();
                        intent5.setClass(myActivity, CustomMadeDetailActivity.class);
                        intent5.putExtra("good", (Serializable) mBean.getGoodsList().get(0));
                        animStartActivity(intent5);
                    } else {
                        Intent intent5 = new Intent();
                        intent5.setClass(myActivity, CustomMadeListActivity.class);
                        intent5.putExtra("good", mBean.getGoodsList());
                        animStartActivity(intent5);
                    }

                }
                break;
        }
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Both cases end with the totals refreshed. getEms and the bottom bar depend on
        // isUsePoints, so it is set first.
        switch (checkedId) {
            case R.id.radiogroup_online:
                isUsePoints = false;
                ecard_rl.setVisibility(View.VISIBLE);
                coupon_rl.setVisibility(View.VISIBLE);
                updateBottomVisibility();
                break;
            case R.id.radiogroup_point:
                // Reverting the check to the online button fires this listener again with
                // radiogroup_online. That second call shows the rows and runs
                // updateBottomVisibility.
                if (!isClickPoints) {
                    radiogroup_point.setChecked(false);
                    radiogroup_online.setChecked(true);
                    isUsePoints = false;
                    ecard_rl.setVisibility(View.VISIBLE);
                    coupon_rl.setVisibility(View.VISIBLE);

                } else {
                    // Only the rows are hidden. Any coupon or e-card already picked stays set, and
                    // windowClickListener refuses points payment while either is set.
                    isUsePoints = true;
                    ecard_rl.setVisibility(View.GONE);
                    coupon_rl.setVisibility(View.GONE);
                    updateBottomVisibility();
                }
                break;
        }

    }

    /**
     * Posts the orderId with the user token to the order-detail endpoint and fills the whole
     * screen from the UnPayOrderBean in the response's "data".
     */
    private void getOrderDetail() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("orderId", orderId);
            Ahttp ahttp = new Ahttp(myActivity, ConInterface.OrderDetail, jsonObject.toString(), SpUtils.getUserToken(myActivity));
            ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    Log.e("TAG", "订单详情==>" + res);
                    // Rendering stops when the base callback flags the response with isError.
                    if (isError) return;
                    sum_gift_rl.setVisibility(View.GONE);
                    sum_point_rl.setVisibility(View.GONE);
                    sum_goodprice_rl.setVisibility(View.VISIBLE);
                    sum_coupon_rl.setVisibility(View.GONE);
                    sum_ecard_rl.setVisibility(View.GONE);
                    buy_ly.setVisibility(View.VISIBLE);
                    leave_msg_rl.setVisibility(View.VISIBLE);
                    // getOrderDetail runs only in mode 2, so the button always reads as the
                    // pay-now label here.
                    if (mFrom != 2) {
                        sure_tv.setText("提交订单");
                    } else {
                        sure_tv.setText("立即支付");
                    }
                    try {
                        // If parsing fails, orderBean keeps its previous value, which is null on
                        // the first load.
                        JSONObject object = new JSONObject(res).getJSONObject("data");
                        orderBean = new Gson().fromJson(object.toString(), UnPayOrderBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (orderBean != null && orderBean.getReciver_info() != null) {

                        String phone = "";
                        String name = "";
                        String area = "";
                        String address = "";
                        try {
                            // The receiver info is re-parsed as JSON, and each missing key stays
                            // an empty string. For example, {"name":"A","phone":"1"} shows "A
                            // 1" and an empty address line.
                            JSONObject addressObject = new JSONObject(orderBean.getReciver_info().toString());
                            if (addressObject.has("phone")) {
                                phone = addressObject.getString("phone");
                            }
                            if (addressObject.has("name")) {
                                name = addressObject.getString("name");
                            }

                            if (addressObject.has("area")) {
                                area = addressObject.getString("area");
                            }
                            if (addressObject.has("address")) {
                                address = addressObject.getString("address");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        add_address_ly.setVisibility(View.GONE);
                        address_ly.setVisibility(View.VISIBLE);
                        address_name_tv.setText(name + "     " + phone);
                        address_tv.setText(area + address);

                    } else {
                        add_address_ly.setVisibility(View.VISIBLE);
                        address_ly.setVisibility(View.GONE);
                    }
                    mordersn = orderBean.getOrder_sn();


                    setOrderGoodList();

                    sum_goods_price_tv.setText("¥ " + Tool.priceFormat(orderBean.getGoods_amount()));
                    if (!TextUtils.isEmpty(orderBean.getOrder_message())) {
                        remark_et.setText(orderBean.getOrder_message());
                    } else {
                        remark_et.setText("用户无备注");
                    }
                    // The order already exists, so the remark and address are frozen. An empty
                    // remark is shown as the no-remark text instead.
                    remark_et.setEnabled(false);

                    address_ly.setEnabled(false);
                    // The e-card amount comes as a string. "0" or an empty value shows as not
                    // usable. Any other value is parsed with Double.valueOf and shown as a
                    // deduction line.
                    if (orderBean != null && !TextUtils.isEmpty(orderBean.getRcb_amount())) {
                        if (orderBean.getRcb_amount().equals("0")) {
                            ecard_tv.setText("不可用");
                        } else {
                            ecard_tv.setText("已使用 " + orderBean.getRcb_amount() + "元的电子券");
                            sum_ecard_rl.setVisibility(View.VISIBLE);
                            sum_ecard_tv.setText("- ¥ " + Tool.priceFormat(Double.valueOf(orderBean.getRcb_amount())));
                        }
                    } else {
                        ecard_tv.setText("不可用");
                    }

                    // The coupon amount follows the same rules as the e-card amount above.
                    if (orderBean != null && !TextUtils.isEmpty(orderBean.getVoucher_price())) {
                        if (orderBean.getVoucher_price().equals("0")) {
                            coupon_tv.setText("不可用");
                        } else {
                            coupon_tv.setText("已使用 " + orderBean.getVoucher_price() + "元的优惠券");
                            sum_coupon_rl.setVisibility(View.VISIBLE);
                            sum_coupon_tv.setText("- ¥ " + Tool.priceFormat(Double.valueOf(orderBean.getVoucher_price())));
                        }
                    } else {
                        coupon_tv.setText("不可用");
                    }

                    // With no invoice info the row is disabled. Otherwise the info is parsed.
                    // State 0 also disables the row, while states 1 and 2 leave it tappable so
                    // InvoiceActivity can show it.
                    if (TextUtils.isEmpty(orderBean.getInvoice_info())) {
                        invoice_type_tv.setText("不要发票");
                        invoice_rl.setEnabled(false);
                        invoice_rl.setBackgroundResource(R.color.white);
                    } else {
                        mIncoiceBean = new Gson().fromJson(orderBean.getInvoice_info(), InvoiceBean.class);
                        switch (mIncoiceBean.getInv_state()) {
                            case 0:
                                invoice_type_tv.setText("个人普通发票");
                                invoice_rl.setEnabled(false);
                                invoice_rl.setBackgroundResource(R.color.white);
                                break;
                            case 1:
                                invoice_type_tv.setText("公司普通发票");
                                break;
                            case 2:
                                invoice_type_tv.setText("增值税发票");
                                break;
                        }
                    }


                    // The total is order_amonnt minus the e-card amount. For example, 100 with rcb
                    // "30" shows 70, and with an empty rcb shows 100. Shipping is displayed
                    // separately and not added here.
                    sum_ems_tv.setText("+ ¥ " + Tool.priceFormat(orderBean.getShipping_fee()));
                    sum_count_tv.setText("共" + orderBean.getGoods().size() + "件礼品");
                    tv_tag.setText("合计：");
                    tv_sum_price.setText("¥ " + Tool.priceFormat(orderBean.getOrder_amonnt() - (TextUtils.isEmpty(orderBean.getRcb_amount()) ? 0d : Double.valueOf(orderBean.getRcb_amount()))));


                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private UnPayOrderBean orderBean;

    /**
     * Builds goods rows from orderBean, with the same layout as setGoodList. It hides the points
     * text, takes the time from the order's add_time, and shows the header block only on the first
     * row.
     */
    private void setOrderGoodList() {
        good_ly.removeAllViews();
        LayoutInflater factory = LayoutInflater.from(myActivity);
        for (int i = 0; i < orderBean.getGoods().size(); i++) {
            View itemView = factory.inflate(R.layout.item_shopping_car_submit, null);
            RelativeLayout top_rl = (RelativeLayout) itemView.findViewById(R.id.top_rl);
            ImageView good_image = (ImageView) itemView.findViewById(R.id.good_image);
            TextView name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            TextView price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            TextView point_tv = (TextView) itemView.findViewById(R.id.point_tv);
            TextView spec_tv = (TextView) itemView.findViewById(R.id.spec_tv);
            TextView remark_tv = (TextView) itemView.findViewById(R.id.remark_tv);//商品备注
            TextView num_tv = (TextView) itemView.findViewById(R.id.num_tv);
            TextView time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            if (i == 0) {
                top_rl.setVisibility(View.VISIBLE);
            } else {
                top_rl.setVisibility(View.GONE);
            }
            ShoppingCarBean goodbean = orderBean.getGoods().get(i);
            if ("2".equals(goodbean.getType())) {
                isMadeShow = true;
            }
            loader.displayImage(myActivity, Contants.IMAGE_HOST + goodbean.getGoods_image(), good_image);
            name_tv.setText(goodbean.getSku_name());
            price_tv.setText("¥" + Tool.priceFormat(goodbean.getPrice()));
            point_tv.setText("积分：" + goodbean.getPoints());
            point_tv.setVisibility(View.GONE);
            num_tv.setText("X" + goodbean.getNum());
            spec_tv.setText(goodbean.getGoods_msg());
            time_tv.setText(Tool.getTimeString(Long.valueOf(orderBean.getAdd_time())));

            good_ly.addView(itemView);
        }
    }

    /**
     * Sums num × points over the preview's goods, parsing num from a string. For example, 300
     * points × "2" plus 150 × "1" gives 750. A non-integer num throws NumberFormatException.
     */
    public int getGoodListPoint() {
        int point = 0;
        for (int i = 0; i < mBean.getGoodsList().size(); i++) {
            int points = mBean.getGoodsList().get(i).getPoints();
            point += Integer.parseInt(mBean.getGoodsList().get(i).getNum()) * points;
        }
        return point;
    }

    /** 积分支付要扣的积分：商品积分加运费（每元 100 积分），合计、可用判断和支付弹窗都用这个数，与服务器扣的一致 */
    public int getPayPoints() {
        // For example, 750 goods points with getEms() of 8.5 gives 750 + 850 = 1600. getEms
        // already skips the coupon when isUsePoints is set.
        return (int) Math.round(mBean.getPoints() + getEms() * 100);
    }

    public void setUiData(String result) {
        // The mode-2 label branch below matches getOrderDetail's wording, since onCreate sends
        // mode 2 there instead of here.
        if (mFrom == 0 || mFrom == 1 || mFrom == 2) {
            sum_gift_rl.setVisibility(View.GONE);
            sum_point_rl.setVisibility(View.GONE);
            sum_goodprice_rl.setVisibility(View.VISIBLE);
            sum_coupon_rl.setVisibility(View.GONE);
            sum_ecard_rl.setVisibility(View.GONE);
            buy_ly.setVisibility(View.VISIBLE);
            leave_msg_rl.setVisibility(View.VISIBLE);
            if (mFrom != 2) {
                sure_tv.setText("提交订单");
            } else {
                sure_tv.setText("立即支付");
            }
            try {
                // If parsing fails, mBean stays null and the lines below throw. The lists are
                // replaced by the server's, which may be null.
                JSONObject object = new JSONObject(result).getJSONObject("data");
                mBean = new Gson().fromJson(object.toString(), ShopingCarSubmitBean.class);
                mEcardList = mBean.getEcard();
                mCouponList = mBean.getVoucher();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mBean.getDefaultAddr() != null) {
                add_address_ly.setVisibility(View.GONE);
                address_ly.setVisibility(View.VISIBLE);
                address_name_tv.setText(mBean.getDefaultAddr().getName() + "     " + mBean.getDefaultAddr().getMob_phone());
                address_tv.setText(mBean.getDefaultAddr().getArea_info() + mBean.getDefaultAddr().getAddress());

            } else {
                add_address_ly.setVisibility(View.VISIBLE);
                address_ly.setVisibility(View.GONE);
            }
            // setGoodList must run before the totals, because it fills mPriceBefore, which the
            // goods-sum line shows.
            setGoodList();

            sum_goods_price_tv.setText("¥ " + Tool.priceFormat(mPriceBefore));
            // Checked once at load, with no coupon and isUsePoints false. For example, 2000 user
            // points against getPayPoints() 1600 marks points as usable.
            if (mBean.getUserPoints() >= getPayPoints()) {
                isClickPoints = true;
                radiogroup_point.setText("积分（可用）");
            } else {
                isClickPoints = false;
                radiogroup_point.setText("积分（不可用）");
            }
            if (mEcardList != null) {
                ecard_tv.setText(mEcardList.size() + "个可用");
            } else {
                ecard_tv.setText("暂时没有可用");
            }
            if (mCouponList != null) {
                coupon_tv.setText(mCouponList.size() + "个可用");
            } else {
                coupon_tv.setText("暂时没有可用");
            }
            // Shipping and the total are first computed with nothing picked.
            // updateBottomVisibility recomputes them after each choice.
            double ems = getEms();

            sum_ems_tv.setText("+ ¥ " + Tool.priceFormat(ems));
            sum_count_tv.setText("共" + mBean.getGoodsList().size() + "件礼品");
            tv_tag.setText("合计：");
            tv_sum_price.setText("¥ " + Tool.priceFormat(getPrice()));

        } else if (mFrom == 3) {
            sum_gift_rl.setVisibility(View.VISIBLE);
            sum_point_rl.setVisibility(View.GONE);
            sum_goodprice_rl.setVisibility(View.GONE);
            sum_coupon_rl.setVisibility(View.GONE);
            sum_ecard_rl.setVisibility(View.GONE);
            buy_ly.setVisibility(View.GONE);
            leave_msg_rl.setVisibility(View.GONE);
            sure_tv.setText("确认兑换");
            try {
                JSONObject object = new JSONObject(result).getJSONObject("data");
                mBean = new ShopingCarSubmitBean();
                mBean = new Gson().fromJson(object.toString(), ShopingCarSubmitBean.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mBean.getDefaultAddr() != null) {
                add_address_ly.setVisibility(View.GONE);
                address_ly.setVisibility(View.VISIBLE);
                address_name_tv.setText(mBean.getDefaultAddr().getName() + "     " + mBean.getDefaultAddr().getMob_phone());
                address_tv.setText(mBean.getDefaultAddr().getArea_info() + mBean.getDefaultAddr().getAddress());

            } else {
                add_address_ly.setVisibility(View.VISIBLE);
                address_ly.setVisibility(View.GONE);
            }
            setGoodList();
            sum_goods_price_tv.setText("¥ " + Tool.priceFormat(mPriceBefore));
            sum_ems_tv.setText("+ ¥ " + Tool.priceFormat(0d));
            sum_count_tv.setText("共" + mBean.getGoodsList().size() + "件礼品");
            tv_tag.setText("合计：");
            tv_sum_price.setText("¥ " + Tool.priceFormat(mPriceBefore));
            // The gift line shows the "packageAmount" extra when present. Otherwise it shows the
            // goods sum as a deduction, for example "-¥ " followed by 199 formatted. A bad number
            // is caught and the line keeps its old text.
            try {
                if (getIntent().getStringExtra("packageAmount") == null) {
                    sum_gift_tv.setText("-¥ " + Tool.priceFormat(mPriceBefore));
                } else {
                    sum_gift_tv.setText("¥ " + Tool.priceFormat(Double.parseDouble(getIntent().getStringExtra("packageAmount"))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shipping rule: the coupon counts only when not paying with points. If orderAmountLimit is
     * above 0 and (limit − coupon) ≥ shipLimit, only shipFee is charged. Otherwise, and always
     * when the limit is 0 or less, shipFee + shipFee2 is charged. For example, limit 120 and
     * shipLimit 99 gives shipFee alone with no coupon, but shipFee + shipFee2 with a 30 coupon,
     * since 90 < 99.
     */
    public double getEms() {
        double coupon = 0;
        if (!isUsePoints) {
            if (mCouponBean != null) {
                coupon = mCouponBean.getVoucher_price();
            }
        }
        double orderAmountLimit = mBean.getOrderAmountLimit();
        double temp = orderAmountLimit - coupon;

        if (orderAmountLimit > 0) {
            if (temp >= mBean.getShipLimit()) {
                return mBean.getShipFee();
            }
        }
        return mBean.getShipFee() + mBean.getShipFee2();
    }

    /**
     * Amount + shipping − coupon, then minus the e-card balance, floored at 0. For example, 200 +
     * 10 − 30 = 180, and a 50 e-card leaves 130 while a 300 e-card leaves 0. submit skips payment
     * when this is 0.
     */
    public double getPrice() {
        double coupon = 0, sumprice, ecard = 0;
        if (mCouponBean != null) {
            coupon = mCouponBean.getVoucher_price();
        }
        double ems = getEms();
        double price = mBean.getAmount() + ems - coupon;
        if (mEcardBean != null) {
            ecard = mEcardBean.getBalance();
        }
        if (ecard >= price) {
            sumprice = 0;
        } else {
            sumprice = price - ecard;
        }
        return sumprice;
    }


    /**
     * The part of the e-card actually spent, min(balance, price). With price 180, a 50 card uses
     * 50 and a 300 card uses 180. For a non-negative price, this plus getPrice equals the price.
     */
    public double getEcardPrice() {
        double coupon = 0, minusprice, ecard = 0;
        if (mCouponBean != null) {
            coupon = mCouponBean.getVoucher_price();
        }
        double ems = getEms();
        double price = mBean.getAmount() + ems - coupon;
        if (mEcardBean != null) {
            ecard = mEcardBean.getBalance();
        }
        if (ecard >= price) {
            minusprice = price;
        } else {
            minusprice = ecard;
        }
        return minusprice;
    }

    /**
     * Builds one row per preview item. Each row shows the current time, and the loop adds num ×
     * price into mPriceBefore. For example, 99 × "2" plus 50 × "1" adds 248.
     */
    public void setGoodList() {
        good_ly.removeAllViews();

        LayoutInflater factory = LayoutInflater.from(myActivity);
        for (int i = 0; i < mBean.getGoodsList().size(); i++) {
            View itemView = factory.inflate(R.layout.item_shopping_car_submit, null);
            RelativeLayout top_rl = (RelativeLayout) itemView.findViewById(R.id.top_rl);
            ImageView good_image = (ImageView) itemView.findViewById(R.id.good_image);
            TextView name_tv = (TextView) itemView.findViewById(R.id.name_tv);
            TextView price_tv = (TextView) itemView.findViewById(R.id.price_tv);
            TextView point_tv = (TextView) itemView.findViewById(R.id.point_tv);
            TextView spec_tv = (TextView) itemView.findViewById(R.id.spec_tv);
            TextView remark_tv = (TextView) itemView.findViewById(R.id.remark_tv);//商品备注
            TextView num_tv = (TextView) itemView.findViewById(R.id.num_tv);
            TextView time_tv = (TextView) itemView.findViewById(R.id.time_tv);
            if (i == 0) {
                top_rl.setVisibility(View.VISIBLE);
            } else {
                top_rl.setVisibility(View.GONE);
            }
            ShoppingCarBean goodbean = mBean.getGoodsList().get(i);
            if ("2".equals(goodbean.getType())) {
                isMadeShow = true;
            }
            loader.displayImage(myActivity, Contants.IMAGE_HOST + goodbean.getGoods_image(), good_image);
            name_tv.setText(goodbean.getSku_name());
            double price = goodbean.getPrice();
            price_tv.setText("¥" + Tool.priceFormat(price));
            point_tv.setText("积分：" + goodbean.getPoints());
            num_tv.setText("X" + goodbean.getNum());
            spec_tv.setText(goodbean.getGoods_msg());
            time_tv.setText(Tool.getTimeString(System.currentTimeMillis()));

            good_ly.addView(itemView);
            mPriceBefore += Integer.parseInt(goodbean.getNum()) * price;
        }
    }

    /**
     * Shipping is recomputed first because it depends on isUsePoints and the coupon. The points
     * view shows goods points in its line and getPayPoints, which includes shipping, as the total.
     */
    public void updateBottomVisibility() {
        sum_ems_tv.setText("+ ¥ " + Tool.priceFormat(getEms()));
        if (isUsePoints) {
            sum_point_tv.setText(getGoodListPoint() + "积分");
            tv_tag.setText("积分：");
            sum_point_rl.setVisibility(View.VISIBLE);
            sum_goodprice_rl.setVisibility(View.GONE);
            tv_sum_price.setText(getPayPoints() + "");
        } else {
            tv_tag.setText("合计：");
            sum_point_rl.setVisibility(View.GONE);
            sum_goodprice_rl.setVisibility(View.VISIBLE);
            tv_sum_price.setText("¥ " + Tool.priceFormat(getPrice()));
        }
        if (mEcardBean != null) {
            sum_ecard_rl.setVisibility(View.VISIBLE);
            sum_ecard_tv.setText("- ¥ " + Tool.priceFormat(getEcardPrice()));
        } else {
            sum_ecard_rl.setVisibility(View.GONE);
        }
        if (mCouponBean != null) {
            sum_coupon_rl.setVisibility(View.VISIBLE);
            sum_coupon_tv.setText("- ¥ " + Tool.priceFormat(mCouponBean.getVoucher_price()));
        } else {
            sum_coupon_rl.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the chosen address, which replaces the preview's default and is
        // then sent by submit.
        if ((requestCode == 1 || requestCode == 2) && resultCode == 1) {//选择地址之后回调
            mBean.setDefaultAddr((MyAddressBean) data.getSerializableExtra("bean"));
            add_address_ly.setVisibility(View.GONE);
            address_ly.setVisibility(View.VISIBLE);
            address_name_tv.setText(mBean.getDefaultAddr().getName() + "     " + mBean.getDefaultAddr().getMob_phone());
            address_tv.setText(mBean.getDefaultAddr().getArea_info() + mBean.getDefaultAddr().getAddress());
        } else if ((requestCode == 1 || requestCode == 2) && resultCode == 3) {//地址列表删除数据后
            try {
                ArrayList<MyAddressBean> list = new ArrayList<>();
                list = (ArrayList<MyAddressBean>) data.getSerializableExtra("list");
                if (list.size() == 0) {
                    mBean.setDefaultAddr(null);
                    add_address_ly.setVisibility(View.VISIBLE);
                    address_ly.setVisibility(View.GONE);
                } else {
                    if (mBean.getDefaultAddr() != null) {
                        for (int i = 0; i < list.size(); i++) {
                            if (mBean.getDefaultAddr().getAddress_id() == list.get(i).getAddress_id()) {
                                mBean.setDefaultAddr(list.get(i));
                                add_address_ly.setVisibility(View.GONE);
                                address_ly.setVisibility(View.VISIBLE);
                                address_name_tv.setText(mBean.getDefaultAddr().getName() + "     " + mBean.getDefaultAddr().getMob_phone());
                                address_tv.setText(mBean.getDefaultAddr().getArea_info() + mBean.getDefaultAddr().getAddress());
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 3) {
            // Result 2 carries a chosen invoice. Result 3 means no invoice, so submit sends an
            // empty "invoice".
            if (resultCode == 2) {
                mIncoiceBean = (InvoiceBean) data.getSerializableExtra("bean");
                if (mIncoiceBean.getInv_state() == 0) {
                    invoice_type_tv.setText("个人普通发票");
                } else if (mIncoiceBean.getInv_state() == 1) {
                    invoice_type_tv.setText("单位发票");
                } else if (mIncoiceBean.getInv_state() == 2) {
                    invoice_type_tv.setText("增值税发票");
                }

            } else if (resultCode == 3) {
                mIncoiceBean = null;
                invoice_type_tv.setText("不需要");
            }
        } else if (requestCode == 4 && resultCode == 3) { // 获取电子卷信息
            // A null bean means the user cleared the pick. The count text and normal colour come
            // back and the totals drop the e-card.
            mEcardBean = (ElectricCouponBean_Item) data.getSerializableExtra("bean");
            try {

                if (mEcardBean == null) {
                    if (mEcardList != null) {
                        ecard_tv.setText(mEcardList.size() + "个可用");
                    } else {
                        ecard_tv.setText("暂时没有可用");
                    }
                    ecard_tv.setTextColor(getResources().getColor(R.color.black_main));

                } else {
                    ecard_tv.setText("￥" + mEcardBean.getBalance());
                    ecard_tv.setTextColor(getResources().getColor(R.color.red));
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            updateBottomVisibility();
        } else if (requestCode == 5 && resultCode == 3) { // 获取优惠卷信息
            // Same handling for coupons. A cleared coupon also changes getEms, because it may move
            // the order back over the free-shipping limit.
            mCouponBean = (ElectricCouponBean_Item) data.getSerializableExtra("bean");
            try {

                if (mCouponBean == null) {
                    if (mCouponList != null) {
                        coupon_tv.setText(mCouponList.size() + "个可用");
                    } else {
                        coupon_tv.setText("暂时没有可用");
                    }
                    coupon_tv.setTextColor(getResources().getColor(R.color.black_main));

                } else {
                    coupon_tv.setText("￥ " + Tool.priceFormat(mCouponBean.getVoucher_price()));
                    coupon_tv.setTextColor(getResources().getColor(R.color.red));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateBottomVisibility();
        }
    }

    private View.OnClickListener windowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // For points, the first click while the pay-type layout shows turns the popup into a
            // confirmation view. For example, 2000 − 1600 leaves 400. A second click, with that
            // layout gone, submits with points. With too few points the toast appears and the
            // popup stays open.
            switch (v.getId()) {
                case R.id.pay_tv://支付
                    payType = payTypeWindow.getType();
                    if (payType == 2) {
                        // Points payment cannot be combined with a coupon or an e-card. The user
                        // must clear them in their pickers first.
                        if (mEcardBean != null || mCouponBean != null) {
                            AAToast.toastShow(myActivity, "选择积分支付，不能使用电子券和优惠券");
                            payTypeWindow.dismiss();
                            return;
                        }
                        if (payTypeWindow.isPayTypeLayoutShow()) {
                            if (userBean.getPoints() >= getPayPoints()) {
                                payTypeWindow.setPointsView();
                                payTypeWindow.point_counts_tv.setText(getString(R.string.order_point_hint, userBean.getPoints() + ""));
                                payTypeWindow.account_point_tv.setText(userBean.getPoints() + "积分");
                                payTypeWindow.pay_point_tv.setText("-" + getPayPoints() + "积分");
                                payTypeWindow.last_point_tv.setText(userBean.getPoints() - getPayPoints() + "积分");
                            } else {
                                AAToast.toastShow(myActivity, "积分不足，无法支付");
                            }
                        } else {
                            payTypeWindow.dismiss();
                            isUsePoints = true;
                            submit();
                        }

                    } else {
                        payTypeWindow.dismiss();
                        isUsePoints = false;
                        // Mode 2 already has an order number, so it goes straight to pay. The
                        // other modes create the order first and pay from submit's callback.
                        if (mFrom == 2) {
                            pay();
                        } else {
                            submit();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Builds the create-order body from the preview, address, goods, remark, discounts, cart ids
     * and invoice, then posts it with the stored user token.
     */
    public void submit() {
        JSONObject ob = new JSONObject();
        try {
            // Both early returns sit inside the try block, so they also skip the network request.
            if (mBean == null) {
                return;
            }
            if (mBean.getDefaultAddr() == null) {
                AAToast.toastShow(myActivity, "请选择收货地址");
                return;
            }
            ob.put("addressId", mBean.getDefaultAddr().getAddress_id() + "");
            if (!isUsePoints) {//普通支付
                ob.put("buyType", 0);
                ob.put("orderType", 0);
            } else {//积分支付
                ob.put("buyType", 1);
                ob.put("orderType", 1);
            }

            // buyGoods is sent as a JSON array serialized to a string, not as a nested array. Each
            // entry carries the sku id, num and the customization fields.
            JSONArray array = new JSONArray();
            for (int i = 0; i < mBean.getGoodsList().size(); i++) {
                JSONObject object2 = new JSONObject();
                object2.put("id", mBean.getGoodsList().get(i).getSku_id() + "");
                object2.put("num", mBean.getGoodsList().get(i).getNum() + "");
                object2.put("type", mBean.getGoodsList().get(i).getType());
                object2.put("logo", mBean.getGoodsList().get(i).getLogo());
                object2.put("example", mBean.getGoodsList().get(i).getExample());
                object2.put("sample", mBean.getGoodsList().get(i).getSample());
                object2.put("describe", mBean.getGoodsList().get(i).getDescrib());
                array.put(i, object2);
            }
            ob.put("buyGoods", array.toString());
            ob.put("remark", remark_et.getText().toString());

            if (mCouponBean != null) {
                ob.put("voucherId", mCouponBean.getId());
            } else {
                ob.put("voucherId", "");
            }
            if (mEcardBean != null) {
                ob.put("eCard", mEcardBean.getId());
            } else {
                ob.put("eCard", "");
            }
            // cartIds are sent only in mode 1, so only the cart flow names cart rows.
            if (mFrom == 1) {
                ob.put("cartIds", cardsId);
            }
            ob.put("from", 1);
            // Only the fields for the chosen invoice state are added. State 0 sends just
            // inv_state, state 1 adds the title and state 2 adds the company, tax and bank fields.
            // The object is then sent as a string.
            if (mIncoiceBean == null) {
                ob.put("invoice", "");
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("inv_state", mIncoiceBean.getInv_state());
                if (mIncoiceBean.getInv_state() == 0) {
                    //个人发票无需额外字段
                } else if (mIncoiceBean.getInv_state() == 1) {// 普通发票信息
                    jsonObject.put("inv_title", mIncoiceBean.getInv_title());
                } else if (mIncoiceBean.getInv_state() == 2) {// 增值发票
                    jsonObject.put("inv_company", mIncoiceBean.getInv_company());
                    jsonObject.put("inv_code", mIncoiceBean.getInv_code());
                    jsonObject.put("inv_reg_addr", mIncoiceBean.getInv_reg_addr());
                    jsonObject.put("inv_reg_phone", mIncoiceBean.getInv_reg_phone());
                    jsonObject.put("inv_reg_bname", mIncoiceBean.getInv_reg_bname());
                    jsonObject.put("inv_reg_baccount", mIncoiceBean.getInv_reg_baccount());
                }
                ob.put("invoice", jsonObject.toString());
            }

        } catch (JSONException e) {
        }
        // This runs after the body is built, or after a JSONException stopped filling it part-way.
        Ahttp ahttp = new Ahttp(myActivity, Contants.CREATE_ORDER, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                    return;
                }
                // Points orders and fully covered orders need no payment. getPrice is re-evaluated
                // with the current choices when the response arrives.
                if (isUsePoints || getPrice() == 0) {
                    try {
                        JSONObject ob = new JSONObject(responseInfo);
                        if (ob.has("userPoints")) {
                            int points = ob.getInt("userPoints");
                            // The stored "userInfo" JSON keeps its other fields and only "points"
                            // is replaced with the server's new balance.
                            JSONObject user = new JSONObject(SpUtils.getStr(myActivity, "userInfo"));
                            user.put("points", points);
                            SpUtils.setStr(myActivity, "userInfo", user.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The result screen gets pay_type -1 and an empty order_sn for an order that
                    // needed no payment, and this screen closes.
                    Intent intent = new Intent();
                    intent.setClass(myActivity, PayResultActivity.class);
                    intent.putExtra("from", 0);
                    intent.putExtra("pay_type", -1);
                    intent.putExtra("order_sn", "");
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
                    finish();
                } else {
                    try {
                        toastShow("生成订单成功！");
                        JSONObject obj = new JSONObject(responseInfo);
                        // For a paid order, "data" is the new order number, which pay sends as
                        // orderSn.
                        mordersn = obj.getString("data");
                        pay();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mode-3 gift exchange: it sends address, sku and card to RECHANGE_GIFT. On success it returns
     * RESULT_OK to the caller and closes, with no payment step.
     */
    public void rechangeSubmit() {
        JSONObject ob = new JSONObject();
        try {
            if (mBean == null) {
                return;
            }
            if (mBean.getDefaultAddr() == null) {
                AAToast.toastShow(myActivity, "请选择收货地址");
                return;
            }
            ob.put("addressId", mBean.getDefaultAddr().getAddress_id() + "");
            ob.put("skuId", skuid);
            ob.put("cardId", eCardId);
            ob.put("from", 1);
        } catch (JSONException e) {
        }
        Ahttp ahttp = new Ahttp(myActivity, Contants.RECHANGE_GIFT, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                    return;
                }
                ShoppingCarSubmitActivity.this.setResult(RESULT_OK);
                animFinish();
            }
        });
    }

    /**
     * Returns null when nothing is stored. The new UserBean is replaced by the Gson result, so
     * only the parsed one is returned.
     */
    private UserBean getUserInfo() {
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    /**
     * from is 0 for success and 1 for failure in every caller here. The order number and payment
     * type go along, and this screen closes.
     */
    public void toPayResultActivity(int from) {
        try {
            Intent intent = new Intent();
            intent.setClass(myActivity, PayResultActivity.class);
            intent.putExtra("from", from);
            intent.putExtra("pay_type", payType);
            intent.putExtra("orderType", orderType);
            intent.putExtra("order_sn", mordersn);
            startActivity(intent);
            overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * alipay
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread. The result
     * string is posted to handler, which processes it on the main thread.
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
     * Expects a JSON object with prepayid, noncestr, timestamp, package and sign. sendReq only
     * starts the flow, and the outcome reaches this screen only through the registered broadcast.
     */
    public void goWxPay(String data) {
        try {
            JSONObject json = new JSONObject(data);
            if (null != json) {
                PayReq req = new PayReq();
                req.appId = "YOUR_WX_APP_ID";
                req.partnerId = "YOUR_WX_PARTNER_ID";
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = json.getString("package");
                req.sign = json.getString("sign");
                req.extData = "app data";
                api.sendReq(req);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces payreceiver each time it is called. onCreate calls it once, so onDestroy
     * unregisters that same receiver.
     */
    public void registerBroadcast(String action) {
        payreceiver = new MyBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action);
        registerReceiver(payreceiver, intentFilter);
    }

    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A cancel leaves the user on this page to try again. ERR_COMM opens the failure
            // screen and ERR_OK the success screen, and other codes do nothing. getIntExtra
            // defaults to 0, which is ERR_OK's value, so a broadcast with this action but no code
            // takes the success path.
            if (intent.getAction().equals("pay_result_weixin")) {
                if (intent.getIntExtra("pay_result_weixin", 0) == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    return;
                }
                if (intent.getIntExtra("pay_result_weixin", 0) == BaseResp.ErrCode.ERR_COMM) {
                    toPayResultActivity(1);
                } else if (intent.getIntExtra("pay_result_weixin", 0) == BaseResp.ErrCode.ERR_OK) {
                    toPayResultActivity(0);
                }
            }
        }
    }

    /**
     * Asks the server for a payment payload for mordersn. The WeChat install check runs before any
     * request, so without the app nothing is sent.
     */
    public void pay() {
        JSONObject ob = new JSONObject();

        try {
            if (payType == 0) {//支付宝支付
                ob.put("paymentCode", "alipay");
            } else if (payType == 1) {
                ob.put("paymentCode", "wxpay");
                if (!api.isWXAppInstalled()) {
                    AAToast.toastShow(myActivity, "请先安装微信APP");
                    return;
                }
            }

            ob.put("type", orderType);
            ob.put("orderSn", mordersn);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ahttp ahttp = new Ahttp(myActivity, Contants.PAY, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                if (isError) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(responseInfo);
                    mpayInfo = obj.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same payType that built the request picks the SDK that consumes the payload.
                if (payType == 0) {
                    goAliPay(mpayInfo);
                } else if (payType == 1) {
                    goWxPay(mpayInfo);
                }

            }
        });
    }

    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity, which is the main thread.
     */
    private Handler handler = new Handler() {

        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only status "9000" counts as success. "8000" has an empty branch and, like
                    // every other status, falls through to the failure screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        toPayResultActivity(0);
                        break;
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                    }
                    toPayResultActivity(1);
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        unregisterReceiver(payreceiver);
        super.onDestroy();
    }
}
