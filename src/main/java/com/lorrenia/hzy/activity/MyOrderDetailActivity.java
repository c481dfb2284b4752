/*
 * Shows one order's details fetched from the server by id, and offers actions that depend on the
 * order's state. onCreate reads the "orderId" and "from" extras and calls initListData. Its
 * callback parses the response into mbean, builds one row per good while summing mPriceBefore, and
 * wires the four bottom buttons according to order_state. The buttons open confirm dialogs that
 * post the id and finish with RESULT_OK, call goBuy, or show a PayDialog. pay() asks the server
 * for payment data and hands it to the Alipay, WeChat or UnionPay launcher chosen by payment_type;
 * their result handlers report through toPayResultActivity.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorrenia.hzy.ImageBrowse.ImagePagerActivity;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.InvoiceBean;
import com.lorrenia.hzy.bean.Order_Detail_Addr_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.bean.Order_Detail_Good_Bean;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.GiftRefreshView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_order_detail)
public class MyOrderDetailActivity extends BaseFragmentActivity {

	@ViewInject(R.id.view_load)
	View view_load;
	@ViewInject(R.id.bottom_ly)
	LinearLayout bottom_ly;
	@ViewInject(R.id.good_ly)
	LinearLayout good_ly;
	@ViewInject(R.id.btn1)
	TextView btn1;
	@ViewInject(R.id.btn2)
	TextView btn2;
	@ViewInject(R.id.btn3)
	TextView btn3;
	@ViewInject(R.id.btn4)
	TextView btn4;
	@ViewInject(R.id.fact_sum_price_tv)
	TextView fact_sum_price_tv;// 总实付款
	@ViewInject(R.id.refresh)
	TwinklingRefreshLayout refreshLayout;
	@ViewInject(R.id.logistic_rl)
	RelativeLayout logistic_rl;
	@ViewInject(R.id.tv_order_time)
	TextView tv_order_time;
	@ViewInject(R.id.invoice_rl)
	RelativeLayout invoice_rl;
	@ViewInject(R.id.invoice_rl1)
	RelativeLayout invoice_rl1;
	@ViewInject(R.id.sum_goodprice_rl)
	RelativeLayout sum_goodprice_rl;
	@ViewInject(R.id.sum_point_rl)
	RelativeLayout sum_point_rl;
	@ViewInject(R.id.sum_ecard_rl)
	RelativeLayout sum_ecard_rl;
	@ViewInject(R.id.sum_ems_rl)
	RelativeLayout sum_ems_rl;
	@ViewInject(R.id.tv_pay_tag)
	TextView tv_pay_tag;
	@ViewInject(R.id.add_address_ly)
	LinearLayout add_address_ly;
	@ViewInject(R.id.address_ly)
	RelativeLayout address_ly;
	@ViewInject(R.id.sum_coupon_rl)
	RelativeLayout sum_coupon_rl;

	@ViewInject(R.id.sum_goods_price_tv)
	TextView sum_goods_price_tv; // 商品总额
	@ViewInject(R.id.sum_point_tv)
	TextView sum_point_tv; // 积分
	@ViewInject(R.id.sum_ecard_tv)
	TextView sum_ecard_tv; // 使用余额
	@ViewInject(R.id.sum_coupon_tv)
	TextView sum_coupon_tv;
	@ViewInject(R.id.line_pay)
	View line_pay;
	@ViewInject(R.id.line_rec)
	View line_rec;
	@ViewInject(R.id.line_shiping)
	View line_shiping;
	@ViewInject(R.id.sum_ems_tv)
	TextView sum_ems_tv; // 运费

	/**
	 * Image loader reused for every good's picture in the detail callback.
	 */
	private XutilsImageLoader loader;
	/**
	 * Order parsed from the last successful detail response; it is null until then. The button
	 * handlers, getPayPrice, pay and the logistics click all read it, so they depend on a load
	 * having succeeded.
	 */
	private Order_Detail_Bean mbean;
	/**
	 * Sum of price × num over the order's goods, shown as the goods total. For example, goods at
	 * 12.5 × 2 and 5 × 1 give 30.0.
	 */
	private double mPriceBefore = 0.0;
	/**
	 * The "from" extra, 0 when absent; only 0 sets the title bar text.
	 */
	private int mFrom;
	@ViewInject(R.id.rel_dy)
	RelativeLayout rel_dy;
	@ViewInject(R.id.tv_dy)
	TextView tv_dy;
	/**
	 * Order id from the launching intent; every request body below sends it as "orderId".
	 */
	private String orderId;

	/**
	 * The address block is shown instead of the add-address prompt, because this screen only
	 * displays an existing order. loader and orderId must be set before initListData, since its
	 * request and its callback use them.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mFrom = getIntent().getIntExtra("from", 0);
		if (mFrom == 0) {
			mTitleBar.setTitle("订单详情");
		}
		add_address_ly.setVisibility(View.GONE);
		address_ly.setVisibility(View.VISIBLE);

		new GiftRefreshView(myActivity);
		// Pure scroll mode gives only overscroll bounce; the refresh and load-more states are
		// still closed in onFinished.
		refreshLayout.setPureScrollModeOn(true);
		orderId = getIntent().getStringExtra("orderId");

		loader = new XutilsImageLoader();
		initListData();
	}

	/**
	 * 订单详情接口
	 */
	public void initListData() {
		// Requests the order detail and renders the whole screen from it. The body is {"orderId":
		// orderId} with the user's token. A failure while building the JSON is only logged, and
		// the request is still sent.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderId", orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity,
				ConInterface.OrderDetail, jsonObject.toString(),
				SpUtils.getUserToken(myActivity));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// Rendering runs only when isError, checked after super.onSuccess, is false. The
				// inherited data field is then parsed. The whole body sits in one try, so an
				// exception such as a missing field or a non-numeric number stops everything after
				// it and only prints a stack trace.
				if (!isError) {
					bottom_ly.setVisibility(View.VISIBLE);
					try {
						mbean = getGson().fromJson(data, Order_Detail_Bean.class);

						// The sample row is made visible only when is_sample is non-empty. A value
						// of "1" picks the first label and any other value picks the second.
						if (!AACom.isEmpty(mbean.getIs_sample())) {
							rel_dy.setVisibility(View.VISIBLE);
							if (mbean.getIs_sample().equals("1")) {
								tv_dy.setText("打样");
							} else {
								tv_dy.setText("不打样");
							}
						}
						//设置logo
						if (!AACom.isEmpty(mbean.getLogo())) {
							// Tapping the logo opens the image browser at index 0 with a single
							// URL built from IMAGE_HOST plus the logo path.
							RelativeLayout rl_logo = AAViewCom.getRela(
									myActivity, R.id.rl_logo);
							rl_logo.setVisibility(View.VISIBLE);
							rl_logo.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									imageBrower(0, new String[] { Contants.IMAGE_HOST + mbean.getLogo() } );
								}
							});
							AAMethod.displayImage(AAViewCom.getIv(myActivity, R.id.iv_logo), Contants.IMAGE_HOST + mbean.getLogo());
						}

//						预计交货日期
						if (!AACom.isEmpty(mbean.getDelivery_date())) {
							AAViewCom.getRela(myActivity,R.id.rel_jhrq).setVisibility(View.VISIBLE);
							setStrToTv(R.id.tv_jhrq, AADate.getStrFroDateYmd(mbean.getDelivery_date()));
						}



						// reciver_info is itself a JSON string, so it is parsed a second time into
						// the address bean. Name and phone are joined by a tab, and so are area
						// and address.
						if (!AACom.isEmpty(mbean.getReciver_info())) {
							Order_Detail_Addr_Bean addr_bean = getGson()
									.fromJson(mbean.getReciver_info(),
											Order_Detail_Addr_Bean.class);
							setStrToTv(R.id.name_tv, addr_bean.getName()+"\t"+addr_bean.getPhone());
							setStrToTv(R.id.address_tv, addr_bean.getArea()+"\t"+addr_bean.getAddress());
						}

						setStrToTv(R.id.order_code_tv, mbean.getOrder_sn());

						// 中间的商品
						good_ly.removeAllViews();
						// The goods container is cleared and the total reset before the loop, so a
						// reload (for example after an evaluation) does not duplicate rows or
						// double the sum.
						mPriceBefore = 0.0;
						View v0;
						// One inflated row per good. A null goods list throws here and is caught
						// by the outer try, which skips the rest of the screen.
						for (final Order_Detail_Good_Bean good : mbean.getGoods()) {
							v0 = LayoutInflater.from(myActivity).inflate(
									R.layout.item_my_order_detail, null);
							try {
								ImageView good_image = (ImageView) v0
										.findViewById(R.id.good_image);
								TextView name_tv = (TextView) v0
										.findViewById(R.id.name_tv);
								TextView price_tv = (TextView) v0
										.findViewById(R.id.price_tv);
								TextView point_tv = (TextView) v0
										.findViewById(R.id.point_tv);
								TextView spec_tv = (TextView) v0
										.findViewById(R.id.spec_tv);
								TextView num_tv = (TextView) v0
										.findViewById(R.id.num_tv);
								TextView tv_state = (TextView) v0
										.findViewById(R.id.tv_state);

								// The order_type values "4", "3" and "2" each get a tag on the
								// row. "3" also sets the remark caption on the activity's own
								// view, once per good, always to the same text.
								if (mbean.getOrder_type().equals("4")) {
									tv_state.setVisibility(View.VISIBLE);
									tv_state.setText("私人订制");
								} else if (mbean.getOrder_type().equals("3")) {
									tv_state.setVisibility(View.VISIBLE);
									tv_state.setText("微定制");
									setStrToTv(R.id.tv_remark_show, "定制要求：");
								} else if (mbean.getOrder_type().equals("2")) {
									tv_state.setVisibility(View.VISIBLE);
									tv_state.setText("礼包兑换");
								} else {
									tv_state.setVisibility(View.GONE);
								}

								loader.displayImage(
										myActivity,
										Contants.IMAGE_HOST
												+ good.getGoods_image(),
										good_image);
								name_tv.setText(good.getSku_name());
								// With an empty prop, pvalue is shown as it is. Otherwise both
								// strings are split on commas and paired by index, joined with
								// ";": prop "color,size" with pvalue "red,L" gives
								// "color:red;size:L". If pvalue has fewer parts, the index error
								// is caught by the inner try.
								if(AACom.isEmpty(good.getProp())){
									spec_tv.setText(good.getPvalue());
								} else {

									String[] propArray = good.getProp().split(",");
									String[] pvalueArray = good.getPvalue().split(",");

									StringBuilder sb = new StringBuilder();

									for (int i = 0; i < propArray.length; i++) {
										if(i == 0){
											sb.append(propArray[i] + ":" +pvalueArray[i]);
										} else {
											sb.append(";" + propArray[i] + ":" +pvalueArray[i]);
										}
									}

									spec_tv.setText(sb.toString());
								}
								price_tv.setText("￥"
										+ Tool.priceFormat(good.getPrice()));
								num_tv.setText("X" + good.getNum());
								point_tv.setText("积分：" + good.getPoint());

								// The sum is the last step of the inner try, so a row that failed
								// earlier is still added but its price is not counted.
								mPriceBefore = mPriceBefore + (good.getPrice() * good.getNum());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Tapping a row opens the gift detail for its goods_id, except for
							// order type "4", where the tap does nothing.
							v0.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!mbean.getOrder_type().equals("4")) {
										Intent intent = new Intent(myActivity,
												GiftDetailActivity.class);
										intent.putExtra("good_id",
												good.getGoods_id());
										animStartActivity(intent);
									}
								}
							});
							good_ly.addView(v0);
						}
						String orderState = "";
						// order_state must parse as an int; otherwise the outer catch skips the
						// rest of the screen. A state other than 0, 10, 20, 30 or 40 leaves the
						// label empty and the buttons as the layout defines them.
						switch (Integer.parseInt(mbean.getOrder_state())) {
							// State 0: btn3 deletes the order and btn4 buys again. Buy-again is
							// hidden for order types "3" and "4".
							case 0:
								try {
									orderState = "已取消";
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);

									btn3.setTextColor(getResources().getColor(
											R.color.black_main));
									btn3.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
									btn3.setText("删除");
									btn3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											deleteOrder();
										}
									});

									btn4.setText("再次购买");
									btn4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											goBuy(orderId + "");
										}
									});
									if (mbean.getOrder_type().equals("3")
											|| mbean.getOrder_type()
											.equals("4")) {
										btn4.setVisibility(View.GONE);
									} else {
										btn4.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// State 10: btn3 cancels the order and btn4 opens a PayDialog with
							// getPayPrice() and the order number.
							case 10:
								try {
									orderState = "待付款";
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);

									btn3.setTextColor(getResources().getColor(
											R.color.black_main));
									btn3.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
									btn3.setText("取消订单");
									btn3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											cancleOrder();
										}
									});
									btn4.setText("立即付款");
									btn4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PayDialog payDialog = new PayDialog();
											payDialog.setData(myActivity,
													getPayPrice(),
													mbean.getOrder_sn());
											payDialog.show(
													myActivity
															.getFragmentManager(),
													"PayDialog");
										}
									});

								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// State 20: btn3 buys again (hidden for types "3" and "4") and btn4
							// confirms receipt.
							case 20:
								try {
									orderState = "待发货";
									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);

									btn3.setText("再次购买");
									btn3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											goBuy(orderId + "");
										}
									});
									if (mbean.getOrder_type().equals("3")
											|| mbean.getOrder_type()
											.equals("4")) {
										btn3.setVisibility(View.GONE);
									} else {
										btn3.setVisibility(View.VISIBLE);
									}

									btn4.setText("确认收货");
									btn4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											receiveOrder();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// State 30 also shows the logistics row with the shipping code and
							// delivery note. Tapping that row goes through getEvent.
							case 30:
								try {
									orderState = "待收货";
									logistic_rl.setVisibility(View.VISIBLE);
									setStrToTv(R.id.ems_num, "物流单号\t" + mbean.getShipping_code());
									setStrToTv(R.id.ems_state_tv, mbean.getDeliver_explain());

									btn1.setVisibility(View.GONE);
									btn2.setVisibility(View.GONE);

									btn3.setText("再次购买");
									btn3.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											goBuy(orderId + "");
										}
									});
									if (mbean.getOrder_type().equals("3")
											|| mbean.getOrder_type()
											.equals("4")) {
										btn3.setVisibility(View.GONE);
									} else {
										btn3.setVisibility(View.VISIBLE);
									}

									btn4.setText("确认收货");
									btn4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											receiveOrder();
										}
									});


								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// State 40: the logistics row is shown as in state 30. Which buttons
							// appear depends on whether the order has been evaluated.
							case 40:
								try {
									orderState = "交易成功";
									logistic_rl.setVisibility(View.VISIBLE);
									setStrToTv(R.id.ems_num, "物流单号\t" + mbean.getShipping_code());
									setStrToTv(R.id.ems_state_tv, mbean.getDeliver_explain());

									// 定制订单没有评价
									btn1.setVisibility(View.GONE);
									// When evaluation_state is "0" and the type is not "4", btn2
									// deletes and btn3 opens the evaluation screen with the order
									// as JSON. Request code 1 makes onActivityResult reload this
									// screen when that screen returns RESULT_OK.
									if (mbean.getEvaluation_state().equals("0") && !mbean.getOrder_type().equals("4")) {
										btn2.setText("删除");
										btn2.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												deleteOrder();
											}
										});

										btn3.setText("评价");
										btn3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(myActivity, Goods_Evaluate_Activity.class);
												intent.putExtra("myorder", getGson().toJson(mbean));
												animStartActivityForResult(intent, 1);
											}
										});
									} else {
										btn2.setVisibility(View.GONE);

										btn3.setTextColor(getResources().getColor(R.color.black_main));
										btn3.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
										btn3.setText("删除");
										btn3.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												deleteOrder();
											}
										});
									}

									btn4.setText("再次购买");
									btn4.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											goBuy(orderId + "");
										}
									});
									if (mbean.getOrder_type().equals("3") || mbean.getOrder_type().equals("4")) {
										btn4.setVisibility(View.GONE);
									} else {
										btn4.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
						}
						setStrToTv(R.id.order_state_tv, orderState);
						// An empty order message is shown as the placeholder text instead of a
						// blank.
						if (AACom.isEmpty(mbean.getOrder_message())) {
							setStrToTv(R.id.remark_tv, "无");
						} else{
							setStrToTv(R.id.remark_tv, mbean.getOrder_message());
						}


						// add_time must be a numeric string; Tool.getTime formats it with the
						// given pattern.
						tv_order_time.setText("下单时间："
								+ Tool.getTime(Long.parseLong(mbean.getAdd_time()),
								"yyyy-MM-dd HH:mm:ss"));
						// Type "2" hides the points, goods-total and both invoice rows. It shows
						// the paid amount from getPayPrice, plus the balance row only when
						// rcb_amount is above 0.
						if (mbean.getOrder_type().equals("2")) {
							sum_point_rl.setVisibility(View.GONE);
							tv_pay_tag.setText("实付款：");
							sum_goodprice_rl.setVisibility(View.GONE);
							if (!TextUtils.isEmpty(mbean.getRcb_amount()) && (Double.parseDouble(mbean.getRcb_amount())) > 0) {
								sum_ecard_rl.setVisibility(View.VISIBLE);
								sum_ecard_tv.setText("- ¥ " + mbean.getRcb_amount());
							} else {
								sum_ecard_rl.setVisibility(View.GONE);
							}
							fact_sum_price_tv.setText("￥"+getPayPrice());
							invoice_rl.setVisibility(View.GONE);
							invoice_rl1.setVisibility(View.GONE);
							view_load.setVisibility(View.GONE);
						} else {

							// Other types show the invoice rows. Their texts are filled from
							// invoice_info below.
							invoice_rl.setVisibility(View.VISIBLE);
							invoice_rl1.setVisibility(View.VISIBLE);
							String invoiceType = "";

							////发票类型
							TextView invoice_type_tv = AAViewCom.getTv(myActivity, R.id.invoice_type_tv);

							////发票详情
							if (AACom.isEmpty(mbean.getInvoice_info())) {
								// With no invoice info, both invoice texts show the not-needed
								// text, the padding is 10dp and the row background is plain white.
								// This branch attaches no click listener.
								setStrToTv(R.id.invoice_content_tv, "不需要");
								invoice_type_tv.setText("不需要");
								invoice_type_tv.setPadding(0, 0, AAMethod.dip2px(myActivity, 10), 0);
								invoice_rl.setBackgroundColor(getResources().getColor(R.color.white));

							} else {
								invoice_rl.setBackgroundResource(R.drawable.relativity);
								// inv_state 0, 1 and 2 select the type label. 1 also shows the
								// invoice title and 2 the company; any other value leaves the
								// label empty. The row opens InvoiceActivity with request code 3,
								// which onActivityResult does not reload on.
								final InvoiceBean invoice_bean = getGson().fromJson(mbean.getInvoice_info(), InvoiceBean.class);
								switch (invoice_bean.getInv_state()) {
									case 0:
										invoiceType = "个人普通发票";
										break;
									case 1:
										invoiceType = "单位发票";
										setStrToTv(R.id.invoice_content_tv, invoice_bean.getInv_title());
										break;
									case 2:
										invoiceType = "增值税发票";
										setStrToTv(R.id.invoice_content_tv, invoice_bean.getInv_company());
										break;
								}
								invoice_type_tv.setText(invoiceType);
								invoice_type_tv.setPadding(0, 0, AAMethod.dip2px(myActivity, 25), 0);
								invoice_rl.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										Intent intent = new Intent();
										intent.setClass(myActivity, InvoiceActivity.class);
										intent.putExtra("bean", invoice_bean);
										intent.putExtra("from", 1);
										animStartActivityForResult(intent, 3);
									}
								});
							}

							// When payment_type is "1" the amount line shows points instead of
							// money. The "￥0.00" set here is replaced by the points value at the
							// next check of payment_type below.
							if (mbean.getPayment_type().equals("1")) {
								sum_point_rl.setVisibility(View.VISIBLE);
								tv_pay_tag.setText("消耗积分：");
								sum_goodprice_rl.setVisibility(View.GONE);
								fact_sum_price_tv.setText("￥0.00");
							} else {
								sum_point_rl.setVisibility(View.GONE);
								tv_pay_tag.setText("实付款：");
								sum_goodprice_rl.setVisibility(View.VISIBLE);
								fact_sum_price_tv.setText("￥" + getPayPrice());
							}


							// 余额
							if (!TextUtils.isEmpty(mbean.getRcb_amount()) && Double.parseDouble(mbean.getRcb_amount()) > 0) {
								// The balance row appears only for a non-empty rcb_amount above 0.
								// The same rule decides whether getPayPrice subtracts it.
								sum_ecard_rl.setVisibility(View.VISIBLE);
								sum_ecard_tv.setText("- ¥ " + mbean.getRcb_amount());
							} else {
								sum_ecard_rl.setVisibility(View.GONE);
							}
							// 优惠券
							if (mbean.getVoucher_price() != null) {
								sum_coupon_rl.setVisibility(View.VISIBLE);
								sum_coupon_tv.setText("- ¥ " + mbean.getVoucher_price());
							} else {
								sum_coupon_rl.setVisibility(View.GONE);
							}
							sum_point_tv.setText("" + mbean.getPoints());
							if (mbean.getPayment_type().equals("1")) {
								fact_sum_price_tv.setText(""
										+ mbean.getPoints());
							}
							sum_ems_tv.setText("+ ￥" + Tool.priceFormat(mbean.getShipping_fee()));
							// The goods total comes from the sum built in the loop, not from a
							// server field.
							sum_goods_price_tv.setText("￥" + Tool.priceFormat(mPriceBefore));
							view_load.setVisibility(View.GONE);
						}
						// The pay, receive and ship time lines are each shown only when their
						// timestamp is non-null. Their own try keeps a bad timestamp from undoing
						// the rendering above, but it stops the later time lines.
						TextView paytimeTv = AAViewCom.getTv(myActivity, R.id.tv_pay_time);
						TextView tv_rec_time = AAViewCom.getTv(myActivity, R.id.tv_rec_time);
						//设置付款、收货、发货时间
						try {
							if (mbean.getPayment_time() != null) {
								line_pay.setVisibility(View.VISIBLE);
								paytimeTv.setText("付款时间："+ Tool.getTime(Long.parseLong(mbean.getPayment_time()),"yyyy-MM-dd HH:mm:ss"));
							}
							if (mbean.getFinished_time() != null) {
								line_rec.setVisibility(View.VISIBLE);
								tv_rec_time.setText("收货时间："+Tool.getTime(Long.parseLong(mbean.getFinished_time()),"yyyy-MM-dd HH:mm:ss"));
							}

							if (mbean.getShipping_time() != null) {
								line_shiping.setVisibility(View.VISIBLE);
								AAViewCom.getTv(myActivity, R.id.tv_shiping_time).setText("发货时间："+ Tool.getTime(Long.parseLong(mbean.getShipping_time()),"yyyy-MM-dd HH:mm:ss"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				super.onError(arg0, arg1);
				// Hiding the bottom bar on error keeps the order actions out of reach when no
				// order data has been loaded.
				bottom_ly.setVisibility(View.GONE);
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// Runs after both success and error, so the refresh indicators are always stopped.
				refreshLayout.finishLoadmore();
				refreshLayout.finishRefreshing();
			}
		});
	}

	/**
	 * Amount still to pay: order_amonnt minus rcb_amount when the balance is a positive number,
	 * otherwise order_amonnt itself. For example, 100.0 with 30.5 gives 69.5. A non-numeric
	 * rcb_amount throws NumberFormatException.
	 */
	private double getPayPrice() {
		if (!TextUtils.isEmpty(mbean.getRcb_amount())
				&& Double.parseDouble(mbean.getRcb_amount()) > 0) {
			return mbean.getOrder_amonnt()
					- Double.parseDouble(mbean.getRcb_amount());
		} else {
			return mbean.getOrder_amonnt();
		}
	}

	@Event(value = { R.id.logistic_rl }, type = View.OnClickListener.class)
	private void getEvent(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.logistic_rl:
			Intent intent = new Intent(myActivity, LogisticsActivity.class);
			intent.putExtra("bean", mbean);
			animStartActivity(intent);
			break;

		}
	}

	/**
	 * Asks for confirmation, then posts the id to the cancel endpoint. On success it shows a
	 * toast, sets RESULT_OK for the caller and closes. On error the screen stays open. Dismissing
	 * before the request avoids a second tap sending it twice.
	 */
	private void cancleOrder() {
		AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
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
				Ahttp ahttp = new Ahttp(myActivity,
						ConInterface.CancleOrder, jsonObject.toString(),
						SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							toastShow("订单已取消");
							setResult(RESULT_OK);
							animFinish();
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
	 * Same confirm-then-post flow as cancleOrder, against the delete endpoint.
	 */
	private void deleteOrder() {
		AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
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
				Ahttp ahttp = new Ahttp(myActivity,
						ConInterface.DeleteOrder, jsonObject.toString(),
						SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							toastShow("订单已删除");
							setResult(RESULT_OK);
							animFinish();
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
	 * Same confirm-then-post flow as cancleOrder, against the receive endpoint.
	 */
	private void receiveOrder() {
		AAMyAlertDialog dialog = new AAMyAlertDialog(myActivity);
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
				Ahttp ahttp = new Ahttp(myActivity,
						ConInterface.ReceiveOrder, jsonObject.toString(),
						SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							toastShow("订单已收货");
							setResult(RESULT_OK);
							animFinish();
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
	 */
	public void goBuy(String orderId) {
		// Posts the order id to the buy-again endpoint. The parameter shadows the field, and
		// callers pass the field. The token is read by key "userToken" here rather than through
		// getUserToken.
		JSONObject ob = new JSONObject();
		try {
			ob.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.BUY_AGAIN,
				ob.toString(), SpUtils.getStr(myActivity, "userToken"));
		// On success the raw response string becomes the "bean" extra of the order-submit screen,
		// with from = 2.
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

	/**
	 * Set by pay() and read in its callback. mpayInfo keeps its previous value (null at first) if
	 * the response's "data" cannot be read.
	 */
	private String mpayInfo;
	private String mpayType;

	/**
	 * payment_type "0", "1" and "2" map to the alipay, wxpay and union payment codes. Any other
	 * value sends only the order number, and the callback then launches nothing.
	 */
	public void pay() {
		mpayType = mbean.getPayment_type();// 0是支付宝支付，1是微信支付，2是银联支付

		JSONObject ob = new JSONObject();
		try {
			if (mpayType.equals("0")) {
				ob.put("paymentCode", "alipay");
			} else if (mpayType.equals("1")) {
				ob.put("paymentCode", "wxpay");
			} else if (mpayType.equals("2")) {
				ob.put("paymentCode", "union");
			}
			ob.put("orderSn", mbean.getOrder_sn());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.PAY,
				ob.toString(), SpUtils.getStr(myActivity, "userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					try {
						JSONObject obj = new JSONObject(responseInfo);
						mpayInfo = obj.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The payment string from the response goes to the matching SDK launcher. The
					// same type check as the request is used, so the request and the launcher
					// agree.
					if (mpayType.equals("0")) {
						goAliPay(mpayInfo);
					} else if (mpayType.equals("1")) {
						goWxPay(mpayInfo);
					} else if (mpayType.equals("2")) {
						goUnionPay(mpayInfo);
					}
				}
			}
		});
	}

	// **********************************************************************支付宝

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Created as a field, so it belongs to the thread that builds the activity (the main thread),
	 * and handleMessage runs there. It turns the Alipay result posted by goAliPay into a toast
	 * and, on success, closes the screen.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toPayResultActivity(0);
				} else {
					// Every status other than "9000", including "8000", falls through to the
					// failure path.
					if (TextUtils.equals(resultStatus, "8000")) {
						// 支付结果确认中
					}
					toPayResultActivity(1);
				}

				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * PayTask.pay blocks until the payment finishes, so it runs on a new thread. The result
	 * returns through handler, because toasts and finishing must happen on the main thread.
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

	// **********************************************************************微信支付
	private IWXAPI api;

	/**
	 * Builds a WeChat PayReq from the prepay JSON and sends it through api. A response that has
	 * "retcode" is skipped. A missing key throws JSONException, which is only logged.
	 */
	public void goWxPay(String data) {
		try {
			JSONObject json = new JSONObject(data);
			if (null != json && !json.has("retcode")) {
				PayReq req = new PayReq();
				req.appId = "YOUR_WECHAT_APP_ID";
				req.partnerId = "YOUR_WECHAT_PARTNER_ID";
				req.prepayId = json.getString("prepayid");// 微信返回的支付交易会话ID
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

	private MyBroadcastReciver payreceiver;

	/**
	 * Maps the "pay_result_weixin" broadcast's int extra: -2 is ignored, -1 reports failure and 0
	 * reports success; other values do nothing. A missing extra reads as 0 and so counts as
	 * success.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("pay_result_weixin")) {
				if (intent.getIntExtra("pay_result_weixin", 0) != -2) {
					if (intent.getIntExtra("pay_result_weixin", 0) == -1) {
						toPayResultActivity(1);

					} else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {
						toPayResultActivity(0);

					}
				}
			}
		}
	}

	// --------------------------------------------------------------------------------银联
	public static final String LOG_TAG = "PayDemo";
	/**
	 * Return codes of UPPayAssistEx.startPay that the check in goUnionPay compares against.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * Mode string passed to both startPay and verify.
	 */
	private final String mMode = "00";// 接入环境

	/**
	 * Starts the UnionPay payment for transaction number tn. If startPay reports the plugin as
	 * missing or outdated, a dialog offers to install it; the "确定" button is registered as the
	 * negative button and runs installUPPayPlugin. The outcome arrives later in onActivityResult.
	 */
	public void goUnionPay(String tn) {

		int ret = UPPayAssistEx.startPay(myActivity, null, null, tn, mMode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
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
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// RESULT_OK for request 1 comes back from the evaluation screen and reloads the detail.
		// Other RESULT_OK results do nothing.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				initListData();
			}
		} else if (data != null) {
			// Any other result that carries data is read as a UnionPay result by its "pay_result"
			// string: "success", "fail" or "cancel".
			String str = data.getExtras().getString("pay_result");

			if (str.equalsIgnoreCase("success")) {
				// A success with "result_data" parses its sign and data fields and passes them to
				// verify. Without "result_data" it counts as success straight away. A
				// JSONException here reports nothing.
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						JSONObject resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						boolean ret = verify(dataOrg, sign, mMode);
						if (ret) {
							toPayResultActivity(0);

						} else {
							toPayResultActivity(1);

						}
					} catch (JSONException e) {

					}
				} else {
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

	private boolean verify(String msg, String sign64, String mode) {
		// 此处的verify，商户需送去商户后台做验签
		return true;
	}

	// ****************************************************************************
	/**
	 * 支付结果，0为成功，其他为失败
	 *
	 * @param from
	 */
	public void toPayResultActivity(int from) {
		// Code 0 shows a success toast, sets RESULT_OK and closes the screen. Any other code shows
		// a failure toast and leaves the screen open.
		if (from == 0) {
			toastShow("支付成功");
			setResult(RESULT_OK);
			animFinish();
		} else {
			AAToast.toastShow(myActivity, "支付失败");
		}
	}

	/**
	 * 打开图片浏览器
	 *
	 * @param position
	 * @param urls2
	 */
	protected void imageBrower(int position, String[] urls2) {
		// Opens the pager at the given index over the given URLs with a plain startActivity,
		// without the animated start used elsewhere.
		Intent intent = new Intent(myActivity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

}
