/*
 * Shows the login screen and signs the user in either with an account and password or through QQ
 * or WEIXIN authorization from the Umeng SDK. Both paths post a JSON body that includes the JPush
 * registration ID through Ahttp. On success each path stores the login flag, raw user JSON, user
 * ID, token and login time with SpUtils, broadcasts refresh_shoping_mall, posts RefreshAuthState
 * on EventBus and closes the screen. Third-party login runs from threeLogin through
 * onActivityResult to umAuthListener and then reqThreeLogin. A receiver registered in onCreate and
 * unregistered in onDestroy closes the screen when a finish_login broadcast arrives.
 */
package com.lorrenia.hzy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.lorrenia.hzy.widget.MovingImageView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseFragmentActivity {
	@ViewInject(R.id.logo_iv)
	ImageView logo_iv;
	@ViewInject(R.id.phone_et)
	EditText phone_et;
	@ViewInject(R.id.psw_et)
	EditText psw_et;
	@ViewInject(R.id.register_btn)
	TextView register_btn;
	@ViewInject(R.id.froget_psw_tv)
	TextView froget_psw_tv;
	@ViewInject(R.id.login_btn)
	Button login_btn;
	@ViewInject(R.id.qq_login_iv)
	ImageView qq_login_iv;
	@ViewInject(R.id.weixin_login_iv)
	ImageView weixin_login_iv;

	/**
	 * Looked up by ID in initBg rather than injected; onDestroy clears its images and sets it to
	 * null.
	 */
	MovingImageView image;

	/**
	 * Called once from onCreate; the instance stored in receiver is the one onDestroy passes to
	 * unregisterReceiver.
	 */
	public void registerBroadcast(String action) {
		receiver = new MyBroadcastReciver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(action);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// Translucent status bar
		if (Build.VERSION.SDK_INT>18) {
			// SDK_INT above 18 means API 19 and up; turning off fitsSystemWindows on the layout's
			// root view lets the content draw beneath the translucent status bar.
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			ViewGroup content = (ViewGroup)window.getDecorView().findViewById(android.R.id.content);
			View rootView = content.getChildAt(0);
			rootView.setFitsSystemWindows(false);
		}

		// The title is emptied, the back arrow hidden and the bar made transparent so the moving
		// background shows through.
		mTitleBar.setTitle("");
		mTitleBar.getBack().setVisibility(View.GONE);
		mTitleBar.getBarRelativity().setBackgroundColor(
				getResources().getColor(R.color.transparent));

		// One third of the screen width minus 70dp. For example, with a 1080px screen and
		// dip2px(70) returning 210, w is 290 and h is 290 plus dip2px(15).
		double w = (mScreenWith - AAMethod.dip2px(myActivity, 70)) / 3.0;
		double h = w + AAMethod.dip2px(myActivity, 15);
		// Width is h and height is w, so the logo comes out 15dp wider than it is tall.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) h, (int)w);
		logo_iv.setLayoutParams(lp);
		
		Drawable dw = null;
		// Index 0 of getCompoundDrawables is the left drawable, so both fields need a left
		// drawable in the layout. The bounds are left, top, right and bottom in pixels taken from
		// the dimens.
		dw = phone_et.getCompoundDrawables()[0];
		dw.setBounds(
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding1),
				getResources().getDimensionPixelSize(R.dimen.padding3));
		dw = psw_et.getCompoundDrawables()[0];
		dw.setBounds(
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding2),
				getResources().getDimensionPixelSize(R.dimen.padding1),
				getResources().getDimensionPixelSize(R.dimen.padding4));

		// 注册广播
		registerBroadcast("finish_login");

		initBg();
	}

	private void initBg() {
		image = (MovingImageView) findViewById(R.id.image);
		// Queues two leftward horizontal moves as a custom movement and starts the animation.
		image.getMovingAnimator().addCustomMovement()
				.addHorizontalMoveToLeft()
				.addHorizontalMoveToLeft()
				.start();
		// Size and offset both scale with screen height over 640; for example, a height of 1920
		// gives 3.
		image.setMaxRelativeSize(AAMethod.getScreenHeight(myActivity) / 640);
		image.setMinRelativeOffset(AAMethod.getScreenHeight(myActivity) / 640);
	}

	@Event(value = { R.id.register_btn, R.id.login_btn, R.id.froget_psw_tv,
			R.id.qq_login_iv, R.id.weixin_login_iv }, type = OnClickListener.class)
	private void getEvent(View view) {
		// The base class handles the click first, then this dispatches on the view ID.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.register_btn:
			animStartActivity(RegisterActivity.class);
			break;
		// 个人登录
		case R.id.login_btn:
			this.getLoginHttpData();
			break;
		case R.id.froget_psw_tv:
			animStartActivity(FrogetPswActivity.class);
			break;
		case R.id.qq_login_iv:
			threeLogin(SHARE_MEDIA.QQ);
			break;
		case R.id.weixin_login_iv:
			threeLogin(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	/**
	 * 个人登录
	 */
	public void getLoginHttpData() {
		// The account is used untrimmed while the password is trimmed before every check. The
		// checks run in order and only the first failure is shown; for example, " abc " becomes
		// "abc" and stops at the under-6 check.
		String account = phone_et.getText().toString();
		String psw = psw_et.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(getApplicationContext(), "手机号不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(psw)) {
			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT)
					.show();
			return;
		} else if (psw.length() < 6) {
			Toast.makeText(getApplicationContext(), "密码不能小于6个字符",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (!Tool.passwordFormat(psw)) {
			Toast.makeText(getApplicationContext(), "密码是6-20位字母、数字、特殊符号",
					Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject ob = new JSONObject();
		try {
			ob.put("account", account);
			// The password is sent only after passing through Tool.Encrypt, and clientId carries
			// this install's JPush registration ID.
			ob.put("password", Tool.Encrypt(psw));
			ob.put("clientId", JPushInterface.getRegistrationID(getApplicationContext()));
		} catch (JSONException e) {
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.LOGIN,
				ob.toString(), "");
		// isError and data are inherited callback fields read after super.onSuccess. data is
		// parsed into UserBean for the ID and token, and is also stored verbatim under userInfo.
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				// 响应中含有用户令牌，不写入日志
				Log.i("LoginActivity", "______________login response received");
				if (!isError) {
					UserBean u=new UserBean();
					 UserBean uu = new Gson().fromJson(data, UserBean.class);
					SpUtils.setBool(myActivity, "is_login", true);
					SpUtils.setStr(myActivity, "userInfo", data);
					SpUtils.setStr(myActivity, "userId", uu.getId());
					SpUtils.setStr(myActivity, "userToken",
							uu.getUserToken());
					
					AAToast.toastShow(myActivity, "登录成功");
					//记录本次登录成功的时间
					SpUtils.setLong(myActivity, "login_success_time", System.currentTimeMillis());
                    // Notifies listeners of the refresh_shoping_mall action and of the
                    // RefreshAuthState event before this screen closes.
                    sendBroadcast(new Intent().setAction("refresh_shoping_mall"));
					EventBus.getDefault().post("RefreshAuthState");
					animFinish();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				// Only logs the exception beyond whatever super.onError does.
				Log.i("LoginActivity", "______________" + ex.toString());
			}
		});
	}

	/**
	 * 授权。如果授权成功，则获取用户信息(获取用户资料)
	 */
	public void threeLogin(SHARE_MEDIA plat) {
		// The config asks Umeng to authorize before fetching user info. getPlatformInfo then opens
		// the platform, and the outcome arrives in umAuthListener.
		UMShareConfig config = new UMShareConfig();
		config.isNeedAuthOnGetUserInfo(true);
		UMShareAPI.get(this).setShareConfig(config);
		UMShareAPI.get(getApplicationContext()).getPlatformInfo(LoginActivity.this, plat,
				umAuthListener);
	}

	/**
	 * 自定义的三方登录,发送后台
	 * 
	 * @param type
	 *            1微信，2QQ
	 */
	public void reqThreeLogin(String type, String openid, String accessToken) {
		// type is "1" for WEIXIN and "2" for QQ, as chosen in umAuthListener, and openid is the
		// platform uid.
		JSONObject ob = new JSONObject();
		try {
			ob.put("type", type);
			ob.put("openid", openid);
			ob.put("accessToken", accessToken);
			ob.put("clientId", JPushInterface.getRegistrationID(getApplicationContext()));
		} catch (JSONException e) {
		}
		Ahttp ahttp = new Ahttp(myActivity,
				Contants.PassportAuth, ob.toString(), "");
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					UserBean u = new Gson().fromJson(data, UserBean.class);
					SpUtils.setBool(myActivity, "is_login", true);
					SpUtils.setStr(myActivity, "userInfo", data);
					SpUtils.setStr(myActivity, "userId", u.getId());
					SpUtils.setStr(myActivity, "userToken", u.getUserToken());
					AAToast.toastShow(myActivity, "登录成功");
					//记录本次登录成功的时间
					SpUtils.setLong(myActivity, "login_success_time", System.currentTimeMillis());
                    sendBroadcast(new Intent().setAction("refresh_shoping_mall"));
					EventBus.getDefault().post("RefreshAuthState");
					// Only when firstLogin equals "1" is SelectRoleActivity started before this
					// screen finishes; any other value just closes the screen.
					if(u.getFirstLogin().equals("1"))animStartActivity(SelectRoleActivity.class);
					animFinish();
				}
			}
		});
	}

	/**
	 * Receives the result of getPlatformInfo; only onComplete continues the login, while cancel
	 * and error just show a toast.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_SHORT)
					.show();
			// Any platform other than QQ is sent as type "1"; for example, WEIXIN gives "1" and QQ
			// gives "2".
			String type = "1";
			if (platform == SHARE_MEDIA.QQ)
				type = "2";
			// The token is read under accessToken first and under access_token as a fallback, and
			// the uid entry is passed as openid.
			String ss = data.get("accessToken");
			if (ss == null)
				ss = data.get("access_token");
			reqThreeLogin(type, data.get("uid"), ss);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Toast.makeText(getApplicationContext(), "授权取消", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to UMShareAPI so it can finish authorization and call
		// umAuthListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	};

	private MyBroadcastReciver receiver;

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compares the action with finish_login before closing the screen.
			if (intent.getAction().equals("finish_login")) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped so that an exception while clearing the image cannot skip unregisterReceiver
		// below.
		try {
			image.setBackgroundResource(0);
			image.setImageResource(0);
			image = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		unregisterReceiver(receiver);
	}

}
