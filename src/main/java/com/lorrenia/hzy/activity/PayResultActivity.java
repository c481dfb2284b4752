/*
 * Shows the outcome of a payment and lets the user retry a failed one through Alipay, WeChat Pay
 * or UnionPay. The launching intent supplies the initial outcome, the order number and the
 * channel. On failure the button calls pay(), which asks the server for payment data and hands the
 * reply to the SDK matching mpayType. Results return three ways: an Alipay worker thread posts to
 * the handler, WeChat results arrive as a "pay_result_weixin" broadcast, and UnionPay results come
 * through onActivityResult. All three end in toPayResultActivity, which redraws the screen and
 * resets mFrom.
 */
package com.lorrenia.hzy.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.PayResult;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pay_result)
public class PayResultActivity extends BaseFragmentActivity {

	@ViewInject(R.id.iv_empty)
	ImageView iv_empty;
	@ViewInject(R.id.btn_action)
	Button btn_action;
	@ViewInject(R.id.tv_alert)
	TextView tv_alert;
	/**
	 * Both values come from the launching intent. pay() sends orderSn and maps mpayType 0, 1 and 2
	 * to a payment code, and the server reply is routed by the same value. Any other value,
	 * including the default -1, still sends the request but sends no payment code and starts no
	 * SDK.
	 */
	private String orderSn;
	private int mpayType;

	/*********************************************
	 * 银联参数
	 *******************************************/
	// 银联环境号
	private final String mMode = "00";
	/**
	 * These are the return codes of UPPayAssistEx.startPay that goUnionPay compares against. Only
	 * NOT_INSTALLED and NEED_UPGRADE lead to the install dialog.
	 */
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	// demo log tag
	public static final String LOG_TAG = "PayDemo";
	/*********************************************
	 * 支付宝参数
	 *******************************************/
	private static final int SDK_PAY_FLAG = 1;
	/*********************************************
	 * 微信参数
	 *******************************************/
	private IWXAPI api;

	/**
	 * The handler is created while the activity is built on the main thread, so Alipay results
	 * posted from the worker thread in goAliPay are handled where views can be changed. Only
	 * SDK_PAY_FLAG is handled, and every other status shows the failure screen.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					toPayResultActivity(0);
				} else {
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
	 * A value of 0 means success and any other value means failure. It chooses both the screen and
	 * what btn_action does, and toPayResultActivity rewrites it, so a retry that succeeds turns
	 * the button into navigation.
	 */
	private int mFrom;
	private String mpayInfo;
	private MyBroadcastReciver payreceiver;
	private double price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If an extra is missing, from defaults to 0, which shows the success screen, and pay_type
		// defaults to -1.
		mFrom = getIntent().getIntExtra("from", 0);
		orderSn = getIntent().getStringExtra("order_sn");
		mpayType = getIntent().getIntExtra("pay_type", -1);
		if (mFrom == 0) {
			mTitleBar.setTitle("支付成功");
			iv_empty.setImageResource(R.drawable.empty_collect);
			tv_alert.setText("耶~支付成功喽~");
			btn_action.setVisibility(View.VISIBLE);
			btn_action.setText("去逛逛");
		} else {
			mTitleBar.setTitle("支付失败");
			iv_empty.setImageResource(R.drawable.empty_pay_error);
			tv_alert.setText("啊欧,没有支付成功!");
			btn_action.setVisibility(View.VISIBLE);
			btn_action.setText("重新支付");
		}
		api = WXAPIFactory.createWXAPI(myActivity, "YOUR_WX_APP_ID");
		// The receiver carries WeChat results back to this screen, and onDestroy unregisters it.
		registerBroadcast("pay_result_weixin");
	}

	@Event(type = View.OnClickListener.class, value = { R.id.btn_action })
	private void getEvent(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_action:
			// On success the button opens MainActivity. On failure it restarts the whole pay flow
			// with the same order and channel.
			if (mFrom == 0) {
				animStartActivity(MainActivity.class);
			} else {
				pay();
			}
		default:
			break;
		}
	}

	/**
	 * Call this only once, because onDestroy unregisters only the receiver stored in payreceiver.
	 */
	public void registerBroadcast(String action) {
		payreceiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		myActivity.registerReceiver(payreceiver, intentFilter);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An extra of -2 returns with the screen unchanged, -1 shows failure and 0 shows
			// success. A missing extra reads as 0 and so counts as success, while any other value
			// is ignored.
			if (intent.getAction().equals("pay_result_weixin")) {
				if (intent.getIntExtra("pay_result_weixin", 0) == -2) {
					return;
				}
				if (intent.getIntExtra("pay_result_weixin", 0) == -1) {
					toPayResultActivity(1);
				} else if (intent.getIntExtra("pay_result_weixin", 0) == 0) {
					toPayResultActivity(0);
				}
			}
		}

	}

	/**
	 * The method builds {paymentCode, type, orderSn}, taking type from the orderType extra. It
	 * posts this with the stored userToken to Contants.PAY and, on a non-error reply, passes the
	 * data string to the SDK for mpayType.
	 */
	public void pay() {
		JSONObject ob = new JSONObject();
		try {
			if (mpayType == 0) {
				ob.put("paymentCode", "alipay");
			} else if (mpayType == 1) {
				ob.put("paymentCode", "wxpay");
			} else if (mpayType == 2) {
				ob.put("paymentCode", "union");
			}
			ob.put("type", getIntent().getStringExtra("orderType"));
			ob.put("orderSn", orderSn);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.PAY,
				ob.toString(), SpUtils.getStr(myActivity, "userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					try {
						final JSONObject obj = new JSONObject(responseInfo);
						// If data is missing or the reply is not JSON, mpayInfo keeps its earlier
						// value (null on the first try), and that value is still passed on below.
						mpayInfo = obj.getString("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (mpayType == 0) {
						goAliPay(mpayInfo);
					} else if (mpayType == 1) {
						goWxPay(mpayInfo);// 调用微信
					} else if (mpayType == 2) {
						goUnionPay(mpayInfo);// 调用银联
					}
				}
			}
		});
	}

	/**
	 * PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread. The result string
	 * is then posted to handler instead of touching views here.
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
	 * 调用微信支付
	 * 
	 * @param data
	 */
	public void goWxPay(String data) {
		try {

			JSONObject json = new JSONObject(data);
			// A reply that carries retcode is skipped and nothing is sent. If any other field is
			// missing, a JSONException is thrown and only logged.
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
				// Nothing is returned here; the screen changes only when the pay_result_weixin
				// broadcast arrives.
				api.sendReq(req);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 银联支付
	 * 
	 * @param tn
	 */
	public void goUnionPay(String tn) {
		// 启动银联支付控件
		int ret = UPPayAssistEx.startPay(myActivity, null, null, tn, mMode);

		// The install dialog does not restart the payment, so the user must press the button again
		// after installing.
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			Log.e(LOG_TAG, " plugin not found or need upgrade!!!");

			// 插件未安装或需要更新
			AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			// The negative button is labelled confirm and installs the plugin, while the positive
			// button is labelled cancel.
			builder.setNegativeButton("确定", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(myActivity);
					dialog.dismiss();
				}
			});
			builder.setPositiveButton("取消", new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
		Log.e(LOG_TAG, "" + ret);

	}

	/*************************************************
	 * 处理银联手机支付控件返回的支付结果
	 ************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent changes nothing. requestCode is not checked, so any returning activity's
		// data is read as a UnionPay result.
		if (data == null) {
			return;
		}

		// 接收支付状态
		String str = data.getExtras().getString("pay_result");
		// For a success that carries result_data, verify decides the outcome. A success without
		// result_data counts as success, and result_data that fails to parse leaves the screen
		// unchanged.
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
				// 未收到签名信息
				toPayResultActivity(0);
			}
		} else if (str.equalsIgnoreCase("fail")) {
			toPayResultActivity(1);

		} else if (str.equalsIgnoreCase("cancel")) {
			// A cancellation only shows a toast, and the screen keeps its current state.
			String msg = "用户取消了支付";
			AAToast.toastShow(myActivity, msg);
		}
	}

	// 签名未在客户端校验，始终返回 true
	private boolean verify(String msg, String sign64, String mode) {
		return true;
	}

	/**
	 * 去逛逛、重新支付函数
	 */
	public void toPayResultActivity(int from) {
		// No activity is started here. The outcome is stored in mFrom and the same views set in
		// onCreate are redrawn, so later button presses follow the new outcome.
		mFrom = from;
		if (mFrom == 0) {
			mTitleBar.setTitle("支付成功");
			iv_empty.setImageResource(R.drawable.empty_collect);
			tv_alert.setText("耶~支付成功喽~");
			btn_action.setText("去逛逛");
			btn_action.setVisibility(View.VISIBLE);
		} else {
			mTitleBar.setTitle("支付失败");
			iv_empty.setImageResource(R.drawable.empty_pay_error);
			tv_alert.setText("啊欧,没有支付成功!");
			btn_action.setText("重新支付");
			btn_action.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with registerBroadcast in onCreate.
		myActivity.unregisterReceiver(payreceiver);
	}
}
