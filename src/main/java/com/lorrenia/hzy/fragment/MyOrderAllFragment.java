/*
 * Shows the signed-in user's orders in a pull-to-refresh list, requests them one page at a time,
 * and lets the user act on each order according to its state. The adapter's convert builds each
 * row: it lays out the goods, then sets up the buttons for cancel, pay, delete, buy again, confirm
 * receipt or evaluate. Each action confirms where needed, calls the server, then reloads page 1 or
 * removes the row locally. The adapter's nextpage cursor is shared by reqData, the refresh
 * listeners and every reload path. Payment reads mpayType, fetches pay info into mpayInfo and
 * hands it to Alipay, WeChat or UnionPay; every outcome ends in toPayResultActivity.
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

public class MyOrderAllFragment extends BaseFragment {

	/**
	 * Tag for the error log that goUnionPay writes when the payment plugin is unusable.
	 */
	public static final String LOG_TAG = "PayDemo";
	/**
	 * Return codes of UPPayAssistEx.startPay that goUnionPay compares against; only the upgrade
	 * and not-installed codes open the install prompt.
	 */
	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;

	@ViewInject(R.id.listview)
	ListView mListView;
	@ViewInject(R.id.refresh)
	TwinklingRefreshLayout refreshLayout;

	/**
	 * Holds the loaded rows in mDatas and the paging cursor nextpage, which reqData sends as the
	 * page number.
	 */
	private AAComAdapter<Order_Detail_Bean> adapter;
	private IWXAPI api;
	private XutilsImageLoader loader;
	/**
	 * Selects the payment channel: 0 for Alipay, 1 for WeChat, 2 for UnionPay. pay() reads it both
	 * when building the request and when dispatching the response, so it must not change in
	 * between.
	 */
	private int mpayType;
	/**
	 * The "data" string of the last pay response, handed unchanged to the chosen SDK.
	 */
	private String mpayInfo;

	private int mFrom;

	private MyBroadcastReciver payreceiver;
	/**
	 * Mode string passed to UnionPay startPay and to verify.
	 */
	private final String mMode = "00";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.activity_my_order_list, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initView();
	}

	/**
	 * Gson target for one page of the order list; reqData uses only results and pageTotal.
	 */
	public class OrderDetail{
		public int end;
		public int page;
		public int pageTotal;
		public List<Order_Detail_Bean> results;
		public int start;
		public int total;
	}

	/**
	 * Sets up the refresh header, image loader and row adapter, starts the first load, then wires
	 * pull-down to reload page 1 and pull-up to fetch the next page.
	 */
	private void initView() {

		GiftRefreshView headerView = new GiftRefreshView(myActivity);
		refreshLayout.setHeaderView(headerView);
		refreshLayout.setOverScrollRefreshShow(false);
		loader = new XutilsImageLoader();
		adapter = new AAComAdapter<Order_Detail_Bean>(myActivity, R.layout.item_my_order_list) {

			// Binds one order to a row. Every branch that shows a button also sets its text and
			// listener, because a reused row still carries the buttons of the order it showed
			// before.
			@Override
			public void convert(AAViewHolder holder, final Order_Detail_Bean item) {
				LinearLayout lin = holder.getLine(R.id.lin_goods);
				// Clears the goods views of any order this row showed before; without this, goods
				// would pile up on reuse.
				lin.removeAllViews();
				// Total item count for the "共N件商品" line, e.g. goods with quantities 2 and 3 give
				// 5.
				int num = 0;

				for (Order_Detail_Good_Bean good : item.getGoods()) {
					View v = myActivity.getLayoutInflater().inflate(R.layout.item_my_order_list_good, null);
					((TextView) v.findViewById(R.id.name_tv)).setText(good.getSku_name());
					// With no property names, the raw value is shown. Otherwise names and values
					// are split on commas and paired by index, e.g. prop "颜色,尺码" with pvalue "红,L"
					// gives "颜色:红;尺码:L". pvalue needs at least as many entries as prop.
					if(AACom.isEmpty(good.getProp())){
						((TextView) v.findViewById(R.id.spec_tv)).setText(good.getPvalue());
					}else{
						String[] propSp = good.getProp().split(",");
						String[] pvalueSp = good.getPvalue().split(",");
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < propSp.length; i++) {
							if(i == 0) {
								sb.append(propSp[i] + ":" + pvalueSp[i]);
							}else{
								sb.append(";" + propSp[i] + ":" + pvalueSp[i]);
							}
						}
						((TextView) v.findViewById(R.id.spec_tv)).setText(sb.toString());
					}
					((TextView) v.findViewById(R.id.price_tv)).setText("￥" + AAMethod.get2price(good.getPrice()
							+ ""));
					((TextView) v.findViewById(R.id.num_tv)).setText("X" + good.getNum());

					TextView point_tv = ((TextView) v.findViewById(R.id.point_tv));
					point_tv.setText("积分："+good.getPoint());
					TextView tv_state = (TextView) v.findViewById(R.id.tv_state);
					// The label depends on the order, not on the good, so every good in an order
					// gets the same tag: type 4 私人订制, 3 微定制, 2 礼包兑换, any other hides it.
					if (item.getOrder_type().equals("4")) {
						tv_state.setVisibility(View.VISIBLE);
						tv_state.setText("私人订制");
					}else if (item.getOrder_type().equals("3")) {
						tv_state.setVisibility(View.VISIBLE);
						tv_state.setText("微定制");
					}else if (item.getOrder_type().equals("2")) {
						tv_state.setVisibility(View.VISIBLE);
						tv_state.setText("礼包兑换");
					}else {
						tv_state.setVisibility(View.GONE);
					}
					ImageView iv = (ImageView) v.findViewById(R.id.iv_good);
					// Image paths from the server are relative and get the image host prefixed.
					loader.displayImage(myActivity, Contants.IMAGE_HOST + good.getGoods_image(), iv);
					num = num + good.getNum();
					lin.addView(v);
				}
				// Request code 1 makes onActivityResult reload page 1 when the detail screen
				// returns RESULT_OK.
				lin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//进入订单详情
						Intent it = new Intent(myActivity, MyOrderDetailActivity.class);
						it.putExtra("orderId", "" + item.getId());
						animStartActivityForResult(it, 1);
					}
				});


				String state = "";
				// order_state must be a numeric string; parseInt sits outside the try blocks, so a
				// non-numeric value throws out of convert. Any number other than 0, 10, 20, 30 or
				// 40 leaves the state text empty and the buttons untouched.
				switch (Integer.parseInt(item.getOrder_state())) {
					case 0:
					try {
						state = "已取消";
						// 取消状态
						TextView btn3 = holder.getTextView(R.id.btn3);
						btn3.setVisibility(View.GONE);

						TextView btn2 = holder.getTextView(R.id.btn2);
						btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
						btn2.setTextColor(getResources().getColor(R.color.black_main));
						btn2.setVisibility(View.VISIBLE);
						btn2.setText("删除");
						btn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The position is read when the button is clicked, not when the
								// row was bound.
								deleteOrder(item.getId() + "", holder.getPosition());
							}
						});

						TextView btn = holder.getTextView(R.id.btn1);
						btn.setText("再次购买");
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goBuy(item.getId() + "");
							}
						});

						// Custom orders (types 3 and 4) cannot be bought again, so the button is
						// hidden for them here and in states 20, 30 and 40.
						if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {
							btn.setVisibility(View.GONE);
						}else {
							btn.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

					break;
					case 10:
						try {
							state = "等待买家付款";

							TextView btn3 = holder.getTextView(R.id.btn3);
							btn3.setVisibility(View.GONE);

							TextView btn2 = holder.getTextView(R.id.btn2);
							btn2.setText("取消订单");
							btn2.setVisibility(View.VISIBLE);
							btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
							btn2.setTextColor(getResources().getColor(R.color.black_main));
							// 5 dp of padding on every side, converted to pixels for this screen's
							// density.
							btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5),
									AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));
							btn2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancleOrder(item.getId() + "");
								}
							});

							TextView btn = holder.getTextView(R.id.btn1);
							btn.setVisibility(View.VISIBLE);
							btn.setText("付款");
							btn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PayDialog payDialog = new PayDialog();
									// The dialog gets the amount after any rcb_amount deduction,
									// the same figure shown as the row total.
									payDialog.setData(myActivity, getPayPrice(item), item.getOrder_sn());
									payDialog.show(myActivity.getFragmentManager(), "PayDialog");
								}
							});
					}catch (Exception e){
						e.printStackTrace();
					}
				
					break;
				case 20:
					try {
						state = "待发货";

						TextView btn3 = holder.getTextView(R.id.btn3);
						btn3.setVisibility(View.GONE);

						TextView btn2 = holder.getTextView(R.id.btn2);
						btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);
						btn2.setTextColor(getResources().getColor(R.color.red));
						btn2.setText("再次购买");
						if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {
							btn2.setVisibility(View.GONE);
						}else {
							btn2.setVisibility(View.VISIBLE);
						}
						btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5),
								AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));
						btn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goBuy(item.getId() + "");
							}
						});

						TextView btn = holder.getTextView(R.id.btn1);
						btn.setVisibility(View.VISIBLE);
						btn.setText("确认收货");
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// While waiting for shipment, confirming receipt only shows a
								// toast saying the order is still being prepared; no request is
								// sent.
								AAToast.toastShow(myActivity, "请稍等，订单还在准备中");
							}
						});
					}catch (Exception e){
						e.printStackTrace();
					}

					break;
				case 30:
					try {
						state = "待收货";

						TextView btn3 = holder.getTextView(R.id.btn3);
						btn3.setVisibility(View.GONE);

						TextView btn2 = holder.getTextView(R.id.btn2);
						btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_red);
						btn2.setTextColor(getResources().getColor(R.color.red));
						btn2.setText("再次购买");
						if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {
							btn2.setVisibility(View.GONE);
						}else {
							btn2.setVisibility(View.VISIBLE);
						}
						btn2.setPadding(AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5),
								AAMethod.dip2px(myActivity, 5), AAMethod.dip2px(myActivity, 5));
						btn2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goBuy(item.getId() + "");
							}
						});

						TextView btn = holder.getTextView(R.id.btn1);
						btn.setText("确认收货");
						btn.setVisibility(View.VISIBLE);
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								receiveOrder(item.getId() + "");
							}
						});
					}
					catch (Exception e){
						e.printStackTrace();
					}


					break;
				case 40:
					try {
						state = "交易成功";

						TextView btn = holder.getTextView(R.id.btn1);
						btn.setText("再次购买");
						if (item.getOrder_type().equals("3") || item.getOrder_type().equals("4")) {
							btn.setVisibility(View.GONE);
						}else {
							btn.setVisibility(View.VISIBLE);
						}
						btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goBuy(item.getId() + "");
							}
						});


						// Unevaluated orders (evaluation_state "0") other than type 4 get 评价 on
						// btn2 and 删除 on btn3. Otherwise 删除 moves to btn2 and btn3 becomes
						// invisible, which keeps its space in the layout.
						if (item.getEvaluation_state().equals("0")&&!item.getOrder_type().equals("4")) {
							// 去评价
							TextView btn2 = holder.getTextView(R.id.btn2);
							btn2.setVisibility(View.VISIBLE);
							btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
							btn2.setTextColor(getResources().getColor(R.color.black_main));
							btn2.setText("评价");
							btn2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent it = new Intent(myActivity, Goods_Evaluate_Activity.class);
									// The whole order travels to the evaluation screen as Gson
									// JSON; request code 1 reloads the list when that screen
									// returns RESULT_OK.
									it.putExtra("myorder", AACom.getGson().toJson(item));
									animStartActivityForResult(it, 1);
								}
							});

							TextView btn3 = holder.getTextView(R.id.btn3);
							btn3.setVisibility(View.VISIBLE);
							btn3.setText("删除");
							btn3.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteOrder(item.getId() + "", holder.getPosition());
								}
							});
						} else {
							// 去删除
							TextView btn3 = holder.getTextView(R.id.btn3);
							btn3.setVisibility(View.INVISIBLE);

							TextView btn2 = holder.getTextView(R.id.btn2);
							btn2.setVisibility(View.VISIBLE);
							btn2.setBackgroundResource(R.drawable.shape_rect_boder_order_normal);
							btn2.setText("删除");
							btn2.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									deleteOrder(item.getId() + "", holder.getPosition());
								}
							});
						}
					}
					catch (Exception e){
						e.printStackTrace();
					}

					break;
			}
			holder.setText(R.id.state_tv, state);
				holder.setText(R.id.sum_num_tv, "共" + num + "件商品");
				String price = "";
				String ems = "";
				// Payment type "1" shows the total in points. Any other type shows cash from
				// getPayPrice. Both show the shipping fee in the same format.
				if(item.getPayment_type().equals("1")){ //积分
							price = "合计：" + item.getPoints() + "积分";
							ems = "(含运费￥" +  Tool.priceFormat(item.getShipping_fee()) + ")";

				}else {
					price = "合计：￥"+Tool.priceFormat(getPayPrice(item));
					ems = "(含运费￥" +  Tool.priceFormat(item.getShipping_fee()) + ")";
				}
				holder.setText(R.id.ems_tv, ems);
				holder.setText(R.id.sum_price_tv, price);
			}
		};
		mListView.setAdapter(adapter);
		// Row taps do nothing; opening the detail screen happens only through the goods block
		// listener.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		reqData();

		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// Pull-up moves the cursor forward one page; reqData then appends instead of
				// replacing.
				adapter.nextpage = adapter.nextpage + 1;
				noReq = false;
				reqData();
			}

			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				// Pull-down rewinds to page 1, so reqData replaces the whole list.
				adapter.nextpage = 1;
				noReq = false;
				reqData();
			}
		});
	}

	/**
	 * Amount still to pay: order_amonnt minus rcb_amount when rcb_amount is non-empty and
	 * positive. For example, 100 with "30" gives 70, and 100 with "" or "0" gives 100. A
	 * non-numeric rcb_amount makes parseDouble throw.
	 */
	private double getPayPrice(Order_Detail_Bean item) {
		return (!TextUtils.isEmpty(item.getRcb_amount())&&Double.parseDouble(item.getRcb_amount())>0)?item.getOrder_amonnt()-Double.parseDouble(item.getRcb_amount()):item.getOrder_amonnt();
	}


	/**
	 * Posts orderState 0 and the current nextpage with the user token. Page 1 replaces the adapter
	 * data; later pages append. Load-more is turned off once nextpage reaches pageTotal: with
	 * pageTotal 3, pages 1 and 2 keep it on and page 3 turns it off, and pageTotal 0 turns it off
	 * at page 1.
	 */
	public void reqData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("orderState", 0);
			jsonObject.put("page", adapter.nextpage + "");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, ConInterface.OrderList, jsonObject.toString(),
				SpUtils.getUserToken(myActivity));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

			@Override
			public void onSuccess(String res) {
				super.onSuccess(res);
				// super.onSuccess runs first; isError and data are read from the callback only
				// after it.
				if (!isError) {
					OrderDetail detail = AACom.getGson().fromJson(data, OrderDetail.class);
					if (adapter.nextpage == 1) {
						adapter.resetData(detail.results);
					} else {
						adapter.addData(detail.results);
					}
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
				// Both indicators are stopped, whichever gesture started the request.
				refreshLayout.finishLoadmore();
				refreshLayout.finishRefreshing();
			}
		});
	}

	/**
	 * Asks for confirmation, posts the cancel request, then reloads page 1 so the row shows its
	 * new state and buttons.
	 */
	private void cancleOrder(final String orderId) {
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
				Ahttp ahttp = new Ahttp(myActivity, ConInterface.CancleOrder, jsonObject.toString(),
						SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							myActivity.toastShow("订单已取消");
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
	 * Asks for confirmation, posts the delete, then removes the row locally at the given position
	 * instead of reloading. The position refers to mDatas as it was when the button was clicked.
	 */
	private void deleteOrder(final String orderId, final int position) {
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
				Ahttp ahttp = new Ahttp(myActivity, ConInterface.DeleteOrder, jsonObject
						.toString(), SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							myActivity.toastShow("订单已删除");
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
	 * Asks for confirmation, posts the receipt confirmation, then reloads page 1 so the order
	 * shows its new state.
	 */
	private void receiveOrder(final String orderId) {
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
				Ahttp ahttp = new Ahttp(myActivity, ConInterface.ReceiveOrder, jsonObject
						.toString(), SpUtils.getUserToken(myActivity));
				ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

					@Override
					public void onSuccess(String res) {
						super.onSuccess(res);
						if (!isError) {
							myActivity.toastShow("订单已收货");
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

	// 再次购买
	public void goBuy(String orderId) {
		// Runs without a confirmation dialog. The raw response JSON goes to the cart submit screen
		// as "bean" with from set to 2. The token is read from the "userToken" preference.
		JSONObject ob = new JSONObject();
		try {
			ob.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.BUY_AGAIN, ob.toString(), SpUtils.getStr(myActivity,
				"userToken"));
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
	 * what code linking the Alipay worker thread's message to the handler case that reads it.
	 */
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * 支付
	 */
	public void pay(String ordersn) {
		// Any mpayType other than 0, 1 or 2 sends no paymentCode and starts no SDK after the
		// response arrives.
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
		Ahttp ahttp = new Ahttp(myActivity, Contants.PAY, ob.toString(), SpUtils.getStr(myActivity,
				"userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					try {
						JSONObject obj = new JSONObject(responseInfo);

						// The payment payload is the "data" string of the response body.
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
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and posts the
	 * result string to handler.
	 */
	private void goAliPay(final String payInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(myActivity);
				// 调用支付接口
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
	 * Created without a Looper, so it belongs to the thread that builds the fragment. Alipay
	 * results therefore reach toPayResultActivity on that thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();
					// Only the exact status "9000" goes to the success path; every other status,
					// including a missing one, goes to the failure path.
					String resultStatus = payResult.getResultStatus();
					// resultStatus为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						toPayResultActivity(0);
					} else {
						// 其余状态（包括"8000"）均按支付失败处理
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
	 * A response that has a "retcode" key sends no request. Otherwise the prepay id, nonce,
	 * timestamp, package and sign are copied from the JSON into a PayReq and sent through api. The
	 * result comes back as a "pay_result_weixin" broadcast.
	 */
	public void goWxPay(String data) {
		JSONObject json;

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
				req.extData = "app data"; // optional
				api.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void goUnionPay(String tn) {
		// tn is the "data" payload from pay(). The UnionPay result arrives later through
		// onActivityResult.
		int ret = UPPayAssistEx.startPay(myActivity, null, null, tn, mMode);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The button labelled 确定 starts the plugin install and the one labelled 取消 only closes
			// the dialog, whatever side each appears on.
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
	 * RESULT_OK with request code 1 comes from the detail or evaluation screen and reloads page 1.
	 * Any other result with data is read as a UnionPay result from its "pay_result" extra:
	 * "success" (checked with verify when "result_data" is present), "fail" and "cancel" each get
	 * their own handling, and other values do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == myActivity.RESULT_OK) {
			if (requestCode == 1) {
				adapter.nextpage = 1;
				noReq = true;
				reqData();
			}
		} else if (data == null) {
			return;
		} else {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (data.hasExtra("result_data")) {
					String result = data.getExtras().getString("result_data");
					try {
						JSONObject resultJson = new JSONObject(result);
						String sign = resultJson.getString("sign");
						String dataOrg = resultJson.getString("data");
						boolean ret = verify(dataOrg, sign, mMode);
						if (ret) {
							// 验证通过后，显示支付结果
							toPayResultActivity(0);
						} else {
							// 验证不通过后的处理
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
				return;
			}
		}
	}

	/**
	 * 验签，目前始终返回通过
	 */
	private boolean verify(String msg, String sign64, String mode) {
		// Signature check for UnionPay results; only a true result reaches the success path.
		return true;
	}

	/**
	 * @param from
	 *            0：成功 1：失败
	 */
	public void toPayResultActivity(int from) {
		// 0 shows a success toast and reloads page 1 so paid orders show their new state; any
		// other value only shows a failure toast.
		if (from == 0) {
			myActivity.toastShow("支付成功");
			adapter.nextpage = 1;
			noReq = false;
			reqData();
		} else {
			AAToast.toastShow(myActivity, "支付失败");
		}
	}

	/**
	 * 接收微信支付结果 -- 广播实现
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		/**
		 * Handles the "pay_result_weixin" broadcast code: -2 (cancelled) is ignored, -1 reports
		 * failure and 0 reports success. A missing extra defaults to 0 and so counts as success.
		 * Any other code does nothing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("pay_result_weixin")) {
				int isPayOK = intent.getIntExtra("pay_result_weixin", 0);
				if (isPayOK != -2) { // 不是取消支付
					if (intent.getIntExtra("pay_result_weixin", 0) == -1) {// 支付失败
						toPayResultActivity(1);
					} else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {// 支付成功
						toPayResultActivity(0);
					}
				}

			}

		}

	}
}
