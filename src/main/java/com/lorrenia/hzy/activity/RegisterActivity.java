/*
 * Registers an account from a phone number, SMS code and password, or signs in through QQ or
 * WeChat authorization from the Umeng SDK. Both paths post JSON through Ahttp and, on success,
 * store the login flag, user JSON, id, token and login time in SpUtils, then broadcast
 * "finish_login". This activity listens for that same action with a receiver registered in
 * onCreate and unregistered in onDestroy, so it closes itself when the broadcast arrives. A
 * Handler runnable counts the get-code button down from 60 seconds and re-enables it when the
 * count ends or the code request reports an error.
 */
package com.lorrenia.hzy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseFragmentActivity {

	/**
	 * Seconds left in the code countdown; reset to NUMBER whenever the countdown ends or stops.
	 */
	private int mCountDownTime = 60;
	private static final int NUMBER = 60;
	/**
	 * Read on every tick, so setting it ends the countdown within one second.
	 */
	private boolean isStop;

	@ViewInject(R.id.logo_iv)
	ImageView logo_iv;
	@ViewInject(R.id.phone_et)
	EditText phone_et;
	@ViewInject(R.id.psw_et)
	EditText psw_et;
	@ViewInject(R.id.code_et)
	EditText code_et;
	@ViewInject(R.id.weixin_login_iv)
	ImageView weixin_login_iv;
	@ViewInject(R.id.qq_login_iv)
	ImageView qq_login_iv;
	@ViewInject(R.id.get_code_tv)
	TextView get_code_tv;
	@ViewInject(R.id.register_agreement_tv)
	TextView register_agreement_tv;
	@ViewInject(R.id.register_btn)
	Button register_btn;
	private MyBroadcastReciver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTitleBar.setTitle("注册");
		mTitleBar.getBarRelativity().setBackgroundColor(getResources().getColor(R.color.transparent));

		register_agreement_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		register_agreement_tv.getPaint().setAntiAlias(true);//抗锯齿

		//计算设置logo宽高
		double height = (mScreenWith -AAMethod.dip2px(myActivity,80))/3.0;
		double width = height+AAMethod.dip2px(myActivity,10);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)width, (int)height);
		logo_iv.setLayoutParams(lp);

		// Index 0 is the left drawable, which is null if the layout sets none, so each of these
		// fields needs one.
		phone_et.getCompoundDrawables()[0].setBounds(
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding1),
				getResources().getDimensionPixelSize(R.dimen.padding3)
		);
		psw_et.getCompoundDrawables()[0].setBounds(
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding1),
				getResources().getDimensionPixelSize(R.dimen.padding4)
		);
		code_et.getCompoundDrawables()[0].setBounds(
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding1),
				getResources().getDimensionPixelSize(R.dimen.padding4)
		);

		// Paired with unregisterReceiver in onDestroy.
		registerBroadcast("finish_login");



	}

	/**
	 * 注册Broadcast
	 */
	public void registerBroadcast(String action){
		// Only the receiver held in this field is unregistered in onDestroy, so this must be
		// called once per activity.
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		registerReceiver(receiver, intentFilter);
	}

	@Event(type = View.OnClickListener.class, value = { R.id.register_btn, R.id.weixin_login_iv,
			R.id.qq_login_iv,R.id.get_code_tv,R.id.register_agreement_tv})
	private void getEvent(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.get_code_tv://获取验证码
				getCodeHttpData();
				break;
			case R.id.register_btn://注册
				getRegisterHttpData();
				break;
			case R.id.qq_login_iv://QQ登录
				threeLogin(SHARE_MEDIA.QQ);
				break;
			case R.id.weixin_login_iv://微信登录
				threeLogin(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.register_agreement_tv://注册服务协议
				Intent xyintent = new Intent(myActivity, HelpActivity.class);
				xyintent.putExtra("bundleData", "用户协议");
				animStartActivity(xyintent);
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCodeHttpData() {
		noReq = false;
		// Cleared so the new countdown runs; the countdown starts after validation but before the
		// request is sent.
		isStop = false;
		String account = phone_et.getText().toString();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Tool.isMobileNO(account)) {
			Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
			return;
		}
		// The first tick runs at once, showing "(59)" and disabling the button.
		mCcountDownHandler.post(countDownRunnable);//开始计时

		JSONObject ob = new JSONObject();
		try {
			ob.put("type", "1");
			ob.put("phone", account);
		} catch (JSONException e) {	}

		// Empty token, since no user is logged in yet.
		Ahttp ahttp = new Ahttp(myActivity, Contants.GET_CODE, ob.toString(),"");
		ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				// An error ends the countdown at its next tick and re-enables the button.
				if (isError) {
					isStop = true;
				}
			}
		});

	}

	/**
	 * 注册
	 */
	public void getRegisterHttpData() {
		String account = phone_et.getText().toString();
		String code = code_et.getText().toString();
		// Only the password is trimmed; phone and code are checked as typed.
		String psw = psw_et.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Tool.isMobileNO(account)) {
			Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(code)) {
			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(psw)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else if (psw.length() <6) {
			Toast.makeText(getApplicationContext(), "密码不能小于6个字符", Toast.LENGTH_SHORT).show();
			return;
		} else if (!Tool.passwordFormat(psw)) {
			Toast.makeText(getApplicationContext(), "密码是6-20位字母、数字及其组合", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		JSONObject ob = new JSONObject();
		try {
			ob.put("account", account);
			// The password is sent through Tool.Encrypt, not as typed.
			ob.put("password", Tool.Encrypt(psw));
			ob.put("checkCode", code);
			// JPush registration id, sent as clientId.
			ob.put("clientId", JPushInterface.getRegistrationID(getApplicationContext()));
		} catch (JSONException e) {	}

		Ahttp ahttp = new Ahttp(myActivity, Contants.REGISTER, ob.toString(),"");
		ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					UserBean userBean = new UserBean();
					Gson gson = new Gson();
					// data is the payload field of the base callback, parsed into the user's id
					// and token.
					userBean = gson.fromJson(data, UserBean.class);

					SpUtils.setBool(myActivity, "is_login", true);
					SpUtils.setStr(myActivity, "userInfo", data);
					SpUtils.setStr(myActivity, "userId", userBean.getId());
					SpUtils.setStr(myActivity, "userToken", userBean.getUserToken());
					AAToast.toastShow(myActivity, "注册成功");
					SpUtils.setLong(myActivity, "login_success_time", System.currentTimeMillis());

					animStartActivity(SelectRoleActivity.class);
					// This broadcast also reaches this activity's own receiver, which calls finish
					// as well as the animFinish below.
					sendBroadcast(new Intent().setAction("finish_login"));
					animFinish();
				}
			}
		});

	}

	/**
	 * 验证码倒计时
	 */
	Handler mCcountDownHandler = new Handler();
	Runnable countDownRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStop) {
				get_code_tv.setText("重新获取");
				get_code_tv.setClickable(true);
				mCountDownTime = NUMBER;// 恢复默认值
			} else {
				mCountDownTime = mCountDownTime - 1;

				if (mCountDownTime > 0) {
					get_code_tv.setText("(" + String.valueOf(mCountDownTime) + ")");
					get_code_tv.setClickable(false);
					mCcountDownHandler.postDelayed(this, 1000);// 每一秒执行
				} else {
					get_code_tv.setText("重新获取");
					get_code_tv.setClickable(true);
					mCountDownTime = NUMBER;// 恢复默认值
					isStop = true;
				}
			}
		}
	};


	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA share_media) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
			// "1" for any platform other than QQ (here only WeChat), "2" for QQ.
			String type = "1";
			if (platform == SHARE_MEDIA.QQ) {
				type = "2";
			}

			// Token key differs between platforms, so "accessToken" is tried first and then
			// "access_token".
			String token = data.get("accessToken");
			if (token == null) {
				token = data.get("access_token");
			}

			// The platform uid is sent as openid.
			reqThreeLogin(type, data.get("uid"), token);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 三方登录
	 *
	 * @param platform
	 */
	public void threeLogin(SHARE_MEDIA platform) {
		// Result arrives in umAuthListener; it depends on onActivityResult forwarding to
		// UMShareAPI.
		UMShareAPI.get(getApplicationContext()).getPlatformInfo(this, platform, umAuthListener);
	}

	/**
	 * 三方登录
	 */
	public void reqThreeLogin(String type, String openid, String accessToken) {
		JSONObject ob = new JSONObject();
		try {
			ob.put("type", type);
			ob.put("openid", openid);
			ob.put("accessToken", accessToken);
			ob.put("clientId", JPushInterface.getRegistrationID(getApplicationContext()));
		} catch (JSONException e) {	}

		Ahttp ahttp = new Ahttp(myActivity, Contants.PassportAuth, ob.toString(),"");
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {

					UserBean userBean = new UserBean();
					Gson gson = new Gson();
					userBean = gson.fromJson(data, UserBean.class);

					SpUtils.setBool(myActivity, "is_login", true);
					SpUtils.setStr(myActivity, "userInfo", data);//返回用户信息
					SpUtils.setStr(myActivity, "userId", userBean.getId());
					SpUtils.setStr(myActivity, "userToken", userBean.getUserToken());
					AAToast.toastShow(myActivity, "登录成功");
					SpUtils.setLong(myActivity, "login_success_time", System.currentTimeMillis());

					sendBroadcast(new Intent().setAction("finish_login"));

					// Only a first-login value of "1" opens role selection; otherwise the screen
					// just closes.
					if (userBean.getFirstLogin().equals("1")) {
						animStartActivity(SelectRoleActivity.class);//1需跳角色
					}
					animFinish();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to Umeng so the authorization callbacks above fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销广播接收器
		unregisterReceiver(receiver);
		// Drops a pending countdown tick so it cannot touch views after destroy.
		mCcountDownHandler.removeCallbacks(countDownRunnable);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen when any login path broadcasts success.
			if (intent.getAction().equals("finish_login")) {
				finish();
			}
		}
	}

}
