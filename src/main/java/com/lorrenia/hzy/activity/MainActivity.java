/*
 * Hosts the app's bottom tab bar and swaps one fragment per tab inside a single FrameLayout: each
 * tab change hides every created fragment, then shows the chosen one or adds it on first use, and
 * currentTag records which tab is showing. Tabs that need a login fall back to the tab named by
 * currentTag and open LoginActivity when the SpUtils "is_login" flag is false. onCreate either
 * follows a boot ad carried in the launch intent, shows a forced-logout dialog, or registers the
 * version and voucher broadcast receivers and starts AppUpdateService. onResume refreshes the
 * red-packet count over HTTP and offers a re-login once a stored login is older than seven days.
 * Static helpers at the end build a device-info JSON from the device id, a MAC string and
 * ANDROID_ID.
 */
package com.lorrenia.hzy.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.BootAd_Bean;
import com.lorrenia.hzy.bean.VersionBean;
import com.lorrenia.hzy.bean.Voucher_Dialog_Bean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.dialog.BootPackDialog;
import com.lorrenia.hzy.dialog.ZZMyYYAlertDialog;
import com.lorrenia.hzy.fragment.BaseFragment;
import com.lorrenia.hzy.fragment.CartFragment;
import com.lorrenia.hzy.fragment.CustomMadeFragment;
import com.lorrenia.hzy.fragment.DiCenterFragment;
import com.lorrenia.hzy.fragment.FindFragment;
import com.lorrenia.hzy.fragment.MyFragment;
import com.lorrenia.hzy.fragment.ShoppingMallFragment;
import com.lorrenia.hzy.utils.AACamera;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * xUtils sets this layout as the content view when x.view().inject(this) runs in onCreate.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {



	/**
	 * Tab currently shown: 0 shopping mall, 1 custom made, 2 find (the cart tab also stores 2), 3
	 * mine, 4 DiCenter. The logged-out fallbacks and the red-packet visibility both read it.
	 */
	public int currentTag=0;
	/**
	 * Container that every tab fragment and every fragment from the showFragment methods is added
	 * into.
	 */
	private FrameLayout activity_main_framelayouts;
	/**
	 * 购物商城
	 */
	private RadioButton mRadioShoppingMall;
	/**
	 * 定制
	 */
	private RadioButton mRadioCustomeMade;
	/**
	 * 定制中心
	 */

	private RadioButton radiobtn_custome_di;

	/**
	 * 购物车
	 */
	private RadioButton mRadioCart;


	/**
	 * 发现
	 */
	private RadioButton mRadioFind;
	/**
	 * 我的
	 */
	private RadioButton mRadioMine;
	/**
	 * 红包
	 */
	public ImageView red_package;

	/**
	 * The same group is also stored in menu_bar, which hintHomeBottom animates.
	 */
	private RadioGroup mRadiogroup;

	private FragmentManager mFragmentManager;
	/**
	 * Set in initView to the transaction that adds the first DiCenterFragment; onResume and
	 * onEventBus call add or show on this field, while the tab listener begins its own local
	 * transaction.
	 */
	private FragmentTransaction transaction;


	/**
	 * The tab fragments below are created lazily and stay null until their tab is first chosen;
	 * hideAllFragment skips the null ones.
	 */
	public ShoppingMallFragment mShoppingMallFragment;
	private CustomMadeFragment mCustomMadeFragment;
	private FindFragment mFindFragment;
	private MyFragment mMineFragment;
	private DiCenterFragment mDiCenterFragment;
	CartFragment cartFragment;

	/** 底部菜单布局 */
	private LinearLayout menu_bar;

	/**
	 * Set to this in onCreate and used as the Context for SpUtils, dialogs and animations.
	 */
	private MainActivity mActivity;
	/**
	 * Red-packet count from the last checkBootPackNum reply; checkBootPack resets it to 0. A value
	 * above 0 with a login shows red_package on tabs 0 and 4.
	 */
	private int number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is needed for onEventBus to receive posts; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		System.out.println("推送id---------------"+JPushInterface.getRegistrationID(getApplicationContext()) );
		mActivity=this;
		// Sets the content view from @ContentView, so it must run before initView calls
		// findViewById.
		x.view().inject(this);
		// Must be set before initView, which begins a transaction on it.
		mFragmentManager = getSupportFragmentManager();


		initView();
		// With "AdsActivity" true, "bundleData" is parsed as a BootAd_Bean, and advType picks the
		// target: "goods" opens GiftDetailActivity with advSrc parsed as an int id (a non-numeric
		// advSrc throws NumberFormatException), "link" opens WapActivity with from=2, and
		// "keyword" opens SearchResultActivity. Any other type opens nothing.
		if(getIntent().getBooleanExtra("AdsActivity",false)){
			BootAd_Bean bean=getGson().fromJson(getIntent().getStringExtra("bundleData"),BootAd_Bean.class);
			if (!TextUtils.isEmpty(bean.getAdvType())) {
				if(bean.getAdvType().equals("goods")){
					Intent intent=new Intent(myActivity,GiftDetailActivity.class);
					intent.putExtra("good_id", Integer.parseInt(bean.getAdvSrc()));
					animStartActivity(intent);
				}else if(bean.getAdvType().equals("link")){
					Intent intent1= new Intent();
					intent1.putExtra("str",bean.getAdvSrc());
					intent1.putExtra("from",2);
					intent1.setClass(myActivity,WapActivity.class);
					animStartActivity(intent1);
				}else if(bean.getAdvType().equals("keyword")){
					Intent intent1= new Intent();
					intent1.putExtra("SearchKey",bean.getAdvSrc());
					intent1.setClass(myActivity,SearchResultActivity.class);
					animStartActivity(intent1);
				}
			}
		}
		// "loginout" is put by onEventBus when the account was signed in elsewhere: the stored
		// login is cleared, and a must-answer dialog offers to log in again or to ignore. This
		// branch skips checkAppState and the storage permission check.
		if(getIntent().getBooleanExtra("loginout",false)){
			try{
				SettingActivity.loginOut(myActivity);
				final AAMyAlertDialog alertDialog=new AAMyAlertDialog(myActivity);

				alertDialog.setMessage("您的账号已在别处登录，若不是本人操作，请注意");

				alertDialog.setMustAlert();
				alertDialog.setPositiveButton("重新登录", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent=new Intent();
							intent.setClass(myActivity,LoginActivity.class);
							startActivity(intent);
							alertDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							alertDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				alertDialog.show();
				alertDialog.btn_ok.setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);

				alertDialog.btn_ok.setTextColor(getResources().getColor(R.color.white));
			}catch (Exception e){
				e.printStackTrace();
			}
		}else{
			// Normal start: the update and voucher receivers are registered, then storage
			// permission is checked.
			checkAppState();
			AACamera.checkStoragePer(myActivity);
		}
	}

	private void initView() {
		// The device info is only logged here.
		String deviceInfo = getDeviceInfo(this);

		Log.i("MainActivity", "initView: "+deviceInfo);

		activity_main_framelayouts = (FrameLayout) findViewById(R.id.activity_main_framelayouts);
		// Passing this as the click listener means the activity is a View.OnClickListener through
		// its base class.
		activity_main_framelayouts.setOnClickListener(this);

		mRadioShoppingMall = (RadioButton) findViewById(R.id.radiobtn_shopping_mall);
		mRadioCustomeMade = (RadioButton) findViewById(R.id.radiobtn_custome_made);

		radiobtn_custome_di= (RadioButton) findViewById(R.id.radiobtn_custome_di);

		mRadioFind = (RadioButton) findViewById(R.id.radiobtn_find);
		mRadioMine = (RadioButton) findViewById(R.id.radiobtn_mine);
		mRadioCart = (RadioButton) findViewById(R.id.radiobtn_cart);
		mRadiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		menu_bar = mRadiogroup;


		red_package = (ImageView) findViewById(R.id.red_package);


		// DiCenter is the first tab shown; its tag "myDiCenterFragment" matches the tag the tab
		// listener uses when it recreates it.
		mDiCenterFragment = new DiCenterFragment();

		transaction = mFragmentManager.beginTransaction();
		transaction.add(R.id.activity_main_framelayouts, mDiCenterFragment, "myDiCenterFragment");
		transaction.commit();

		// Index 1 of getCompoundDrawables is the top drawable. setBounds(left, top, right, bottom)
		// uses paddingleft for left and top and paddingright for right and bottom, so each icon
		// becomes a square of side paddingright minus paddingleft; for example 10px and 60px give
		// a 50x50 icon offset 10px. A button with no top drawable would throw here.
		Drawable[] drawables = mRadioFind.getCompoundDrawables();
		drawables[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));
		Drawable[] drawables1 = mRadioShoppingMall.getCompoundDrawables();
		drawables1[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));

		Drawable[] drawables2 = mRadioMine.getCompoundDrawables();
		drawables2[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));
		Drawable[] drawables3 = mRadioCustomeMade.getCompoundDrawables();
		drawables3[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));

		Drawable[] drawables4 = radiobtn_custome_di.getCompoundDrawables();
		drawables4[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));

		Drawable[] drawables5 = mRadioCart.getCompoundDrawables();
		drawables5[1].setBounds(
				getResources().getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingleft), getResources()
						.getDimensionPixelSize(R.dimen.paddingright), getResources()
						.getDimensionPixelSize(R.dimen.paddingright));

		mRadioCart.setText("购物车");

		// Checked before the listener below is attached, so no callback runs and currentTag is set
		// to 4 by hand.
		radiobtn_custome_di.setChecked(true);
 		currentTag=4;

		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Removes any "FirstClassFragment" overlay in its own committed transaction before
				// the tab switch.
				moveFramgent("FirstClassFragment");
				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				hideAllFragment(transaction);
				// Each case below records the tab in currentTag and then shows or lazily adds its
				// fragment in the transaction committed at the end.
				switch (group.getCheckedRadioButtonId()) {
					case R.id.radiobtn_custome_di:

						currentTag=4;
						if (mDiCenterFragment == null) {
							mDiCenterFragment = new DiCenterFragment();
							transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");

						} else {
							transaction.show(mDiCenterFragment);
						}

						// The red packet shows on this tab only when logged in and number is above
						// 0.
						if(SpUtils.getBool(mActivity,"is_login")){
							if(number>0){
								red_package.setVisibility(View.VISIBLE);
							}else{
								red_package.setVisibility(View.GONE);
							}
						}else{
							red_package.setVisibility(View.GONE);
						}


						break;
					case R.id.radiobtn_shopping_mall:
						currentTag = 0;
						if (mShoppingMallFragment == null) {
							mShoppingMallFragment = new ShoppingMallFragment();
							transaction.add(R.id.activity_main_framelayouts,mShoppingMallFragment, "ShoppingMallFragment");
							// Only this first add of the shopping mall fragment is put on the back
							// stack.
							transaction.addToBackStack("ShoppingMallFragment");
						} else {
							transaction.show(mShoppingMallFragment);
						}
						if(SpUtils.getBool(mActivity,"is_login")){
							if(number>0){
								red_package.setVisibility(View.VISIBLE);
							}else{
								red_package.setVisibility(View.GONE);
							}
						}else{
							red_package.setVisibility(View.GONE);
						}
						break;
					// Needs a login. When logged out, the tab named by currentTag is shown again
					// and its button re-checked, which fires this listener again for that button,
					// and then LoginActivity opens. Example: from the mall (currentTag 0), tapping
					// this tab re-checks the mall button and starts login. currentTag 3 has no
					// branch here.
					case R.id.radiobtn_custome_made:
						if(SpUtils.getBool(MainActivity.this, "is_login")){
							currentTag = 1;
							if (mCustomMadeFragment == null) {
								mCustomMadeFragment = new CustomMadeFragment();
								transaction.add(R.id.activity_main_framelayouts,mCustomMadeFragment, "CustomMadeFragment");
							} else {
								transaction.show(mCustomMadeFragment);
							}
							red_package.setVisibility(View.GONE);
						}else{
							if(currentTag==0){
								if (mShoppingMallFragment == null) {
									mShoppingMallFragment = new ShoppingMallFragment();
									transaction.add(R.id.activity_main_framelayouts,mShoppingMallFragment, "ShoppingMallFragment");
								} else {
									transaction.show(mShoppingMallFragment);
								}
								mRadioShoppingMall.setChecked(true);
							}else if(currentTag==1){
								if (mCustomMadeFragment == null) {
									mCustomMadeFragment = new CustomMadeFragment();
									transaction.add(R.id.activity_main_framelayouts,mCustomMadeFragment, "CustomMadeFragment");
								} else {
									transaction.show(mCustomMadeFragment);
								}
								mRadioCustomeMade.setChecked(true);
							}else if(currentTag==2){
								if (mFindFragment == null) {
									mFindFragment = new FindFragment();
									transaction.add(R.id.activity_main_framelayouts,mFindFragment, "FindFragment");
								} else {
									transaction.show(mFindFragment);
								}
								mRadioFind.setChecked(true);
							}else if(currentTag==4){
								if (mDiCenterFragment == null) {
									mDiCenterFragment = new DiCenterFragment();
									transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
								} else {
									transaction.show(mDiCenterFragment);
								}
								radiobtn_custome_di.setChecked(true);
							}
							Intent intent = new Intent();
							intent.setClass(myActivity, LoginActivity.class);
							startActivity(intent);
						}

						break;
					case R.id.radiobtn_find:
						currentTag = 2;
						if (mFindFragment == null) {
							mFindFragment = new FindFragment();
							transaction.add(R.id.activity_main_framelayouts,mFindFragment, "FindFragment");
						} else {
							transaction.show(mFindFragment);
						}
						red_package.setVisibility(View.GONE);
						break;
					// The cart also stores currentTag 2, the same value as Find, so later
					// logged-out fallbacks and onResume treat it as tab 2. The fallback here
					// covers 0, 3, 2 and 4.
					case R.id.radiobtn_cart:
						if(SpUtils.getBool(myActivity,"is_login")){
							currentTag = 2;
							if (cartFragment == null) {
								cartFragment = new CartFragment();
								transaction.add(R.id.activity_main_framelayouts,cartFragment, "cartFragment");
							} else {
								transaction.show(cartFragment);
							}
							red_package.setVisibility(View.GONE);
						}else{
							if(currentTag==0){
								if (mShoppingMallFragment == null) {
									mShoppingMallFragment = new ShoppingMallFragment();
									transaction.add(R.id.activity_main_framelayouts,mShoppingMallFragment, "ShoppingMallFragment");
								} else {
									transaction.show(mShoppingMallFragment);
								}
								mRadioShoppingMall.setChecked(true);
							}else if(currentTag==3){
								if (mMineFragment == null) {
									mMineFragment = new MyFragment();
									transaction.add(R.id.activity_main_framelayouts,mMineFragment, "MyFragment");
								} else {
									transaction.show(mMineFragment);
								}
								mRadioMine.setChecked(true);
							}else if(currentTag==2){
								if (mFindFragment == null) {
									mFindFragment = new FindFragment();
									transaction.add(R.id.activity_main_framelayouts,mFindFragment, "FindFragment");
								} else {
									transaction.show(mFindFragment);
								}
								mRadioFind.setChecked(true);
							}else if(currentTag==4){
								if (mDiCenterFragment == null) {
									mDiCenterFragment = new DiCenterFragment();
									transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
								} else {
									transaction.show(mDiCenterFragment);
								}
								radiobtn_custome_di.setChecked(true);
							}
							Intent intent = new Intent();
							intent.setClass(myActivity, LoginActivity.class);
							startActivity(intent);
						}

						break;
					// Logged-out fallback for this tab covers currentTag 4, 0 and 2 before opening
					// LoginActivity.
					case R.id.radiobtn_mine:

						if(SpUtils.getBool(myActivity,"is_login")){
							currentTag = 3;
							if (mMineFragment == null) {
								mMineFragment = new MyFragment();
								transaction.add(R.id.activity_main_framelayouts,mMineFragment, "MyFragment");
							} else {
								transaction.show(mMineFragment);
							}
							red_package.setVisibility(View.GONE);
						}else{
							if(currentTag==4){
								if (mDiCenterFragment == null) {
									mDiCenterFragment = new DiCenterFragment();
									transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
								} else {
									transaction.show(mDiCenterFragment);
								}
								radiobtn_custome_di.setChecked(true);
							}else if(currentTag==0){
								if (mShoppingMallFragment == null) {
									mShoppingMallFragment = new ShoppingMallFragment();
									transaction.add(R.id.activity_main_framelayouts,mShoppingMallFragment, "ShoppingMallFragment");
								} else {
									transaction.show(mShoppingMallFragment);
								}
								mRadioShoppingMall.setChecked(true);
							}else if(currentTag==2){
								if (mFindFragment == null) {
									mFindFragment = new FindFragment();
									transaction.add(R.id.activity_main_framelayouts,mFindFragment, "FindFragment");
								} else {
									transaction.show(mFindFragment);
								}
								mRadioFind.setChecked(true);
							}

							Intent intent = new Intent();
							intent.setClass(myActivity, LoginActivity.class);
							startActivity(intent);
						}

						break;

					default:
						break;
				}
				// One commit applies the hides plus the show or add chosen above.
				transaction.commit();
			}
		});

		// Tapping the red packet requests and shows the vouchers, then hides the icon until
		// checkBootPackNum shows it again.
		red_package.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkBootPack();
				red_package.setVisibility(View.GONE);
			}
		});
	}


	/**
	 * Every resume refreshes the red-packet count. It also applies the currentTag 2 branch below
	 * and checks the session age.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkBootPackNum();
		// With currentTag 2, DiCenter is shown through the transaction field, and checking its
		// button runs the tab listener, which sets currentTag to 4.
		if(currentTag==2){
			if (mDiCenterFragment == null) {
				mDiCenterFragment = new DiCenterFragment();
				transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
			} else {
				transaction.show(mDiCenterFragment);
			}
			radiobtn_custome_di.setChecked(true);
		}

		/*退出有效期时间限制*/
		if(SpUtils.getBool(myActivity,"is_login")){
			// Sessions expire after 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so no
			// long literal is needed.
			long sysTime=System.currentTimeMillis();
			long time=sysTime-SpUtils.getLong(myActivity,"login_success_time");
			if(time>7*24*60*60*1000){
				Log.d("loginexit","loginexitsys=="+sysTime);
				Log.d("loginexit","loginexitpre=="+SpUtils.getLong(myActivity,"login_success_time"));
				Log.d("loginexit","loginexit2=="+time);

				final AAMyAlertDialog dialog=new AAMyAlertDialog(myActivity);
				dialog.setIvAlert(R.drawable.dialog_exit);
				dialog.setMessage("账号登录已过期，是否重新登录？");
				dialog.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SpUtils.setBool(myActivity,"is_login",false);
						SpUtils.setStr(myActivity,"userInfo","");
						SpUtils.setStr(myActivity,"userToken","");
						SpUtils.setLong(myActivity,"login_success_time",0);
						Intent intent=new Intent();
						intent.setClass(myActivity,LoginActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				dialog.setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				// Both buttons dismiss the dialog, so this listener always clears the stored login
				// and switches to the mall. The positive button also does the same clearing and
				// opens LoginActivity first.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						SpUtils.setBool(myActivity,"is_login",false);
						SpUtils.setStr(myActivity,"userInfo","");
						SpUtils.setStr(myActivity,"userToken","");
						SpUtils.setLong(myActivity,"login_success_time",0);
						setShoppingMallUi();
					}
				});
				dialog.show();

			}
		}
	}

	/**
	 * Hides every created tab fragment in the given transaction; the caller then shows or adds one
	 * and commits.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (mShoppingMallFragment != null) transaction.hide(mShoppingMallFragment);
		if (mCustomMadeFragment != null) transaction.hide(mCustomMadeFragment);
		if (mFindFragment != null) transaction.hide(mFindFragment);
		if (mMineFragment != null) transaction.hide(mMineFragment);
		if(mDiCenterFragment!=null)transaction.hide(mDiCenterFragment);
		if(cartFragment!=null)transaction.hide(cartFragment);
	}

	/**
	 * Does nothing when the mall tab is already current. Otherwise it shows or adds the mall
	 * fragment, and setChecked also fires the tab listener, which commits a second transaction of
	 * its own. Exceptions are printed and swallowed.
	 */
	public void setShoppingMallUi() {
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		try {
			if (currentTag != 0) {
				currentTag = 0;
				if (mShoppingMallFragment == null) {
					mShoppingMallFragment = new ShoppingMallFragment();
					transaction.add(R.id.activity_main_framelayouts,mShoppingMallFragment, "ShoppingMallFragment");
				} else {

					transaction.show(mShoppingMallFragment);
				}
				mRadioShoppingMall.setChecked(true);
				transaction.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the video player consumes the back press, the exit logic is skipped.
		if (!JCVideoPlayerStandard.backPress()){
			if (keyCode == KeyEvent.KEYCODE_BACK ) {
				// Double-press exit: the first back press arms exitTag and shows a toast asking
				// for a second press, and a second press within 2000 ms clears the image memory
				// cache and exits through AppManager.
				if(!exitTag) {
					passInto();
					AAToast.toastShow(myActivity,"再按一次退出心意礼物");
				}else{
					x.image().clearMemCache();
					AppManager.getInstance().AppExit(MainActivity.this);
					finish();
				}

			}

		}
		return false;
	}
	/**
	 * True for the 2000 ms after a first back press; handler message 2 resets it.
	 */
	private boolean exitTag=false;
	/**
	 * The delayed runnable sends message 2 to handler, which clears exitTag back on the handler's
	 * thread.
	 */
	private void passInto() {
		exitTag=true;
		Runnable mStart = new Runnable() {
			@Override
			public void run() {
				Message msg=handler.obtainMessage(2);
				msg.sendToTarget();
			}
		};
		handler.postDelayed(mStart,2000);
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the activity.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case 2:
					exitTag = false;
					break;
			}
		}
	};
	/**
	 * Registers both receivers on the application Context for the custom actions "CheckVersion"
	 * and "CheckBootPack". It then starts AppUpdateService with the "checkversion" extra, which is
	 * where a version broadcast can come from.
	 */
	private void checkAppState(){
		try {
			MyVersionBroadcastReciver myVersionReceiver = new MyVersionBroadcastReciver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CheckVersion");
			getApplicationContext().registerReceiver(myVersionReceiver, intentFilter);
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			MyBootPackBroadcastReciver myVersionReceiver = new MyBootPackBroadcastReciver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("CheckBootPack");
			getApplicationContext().registerReceiver(myVersionReceiver, intentFilter);
		}catch (Exception e){
			e.printStackTrace();
		}
		Intent myIntent =new Intent(MainActivity.this,AppUpdateService.class);
		myIntent.putExtra("checkversion","checkversion");
		startService(myIntent);
	}

	/**
	 * Request 19 with RESULT_OK switches to the mall. Independently, a result code of 1 while the
	 * mine tab is checked switches to DiCenter.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK&&requestCode==19){
			setShoppingMallUi();
		}
		switch (mRadiogroup.getCheckedRadioButtonId()) {
			case R.id.radiobtn_mine:
				if(resultCode==1){
					FragmentTransaction transaction = mFragmentManager.beginTransaction();
					currentTag = 4;
					if (mDiCenterFragment == null) {
						mDiCenterFragment = new DiCenterFragment();
						transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
					} else {
						transaction.show(mDiCenterFragment);
					}
					radiobtn_custome_di.setChecked(true);
					transaction.commit();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Runs on the main thread for String events posted through EventBus.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(String type){
		// "MyFragment" relaunches MainActivity with FLAG_ACTIVITY_CLEAR_TOP and loginout=true, so
		// a newly created instance runs the forced-logout branch of onCreate. If this activity is
		// on top and not on DiCenter, it also switches to DiCenter.
		if(type.equals("MyFragment")){
			Intent intent=new Intent();
			intent.setClass(myActivity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("loginout",true);
			startActivity(intent);
			if(currentTag!=4){
				if(AppManager.getInstance().getTopActivity().getClass().equals(MainActivity.class)){
					currentTag = 4;
					if (mDiCenterFragment == null) {
						mDiCenterFragment = new DiCenterFragment();
						transaction.add(R.id.activity_main_framelayouts,mDiCenterFragment, "myDiCenterFragment");
					} else {
						transaction.show(mDiCenterFragment);
					}
					radiobtn_custome_di.setChecked(true);

				}

			}

		}else if(type.equals("RefreshAuthState")){
			// Prompts for identity verification only when logged in and getAuthStatus() is 0 or 3.
			// The positive button is labelled cancel and only dismisses, while the negative one
			// opens EditAuthActivity with str "1".
			if(SpUtils.getBool(myActivity, "is_login")&&(SpUtils.getUserInfo(mActivity).getAuthStatus() == 0||SpUtils.getUserInfo(mActivity).getAuthStatus() == 3)) {
				final ZZMyYYAlertDialog ad = new ZZMyYYAlertDialog(mActivity);
				ad.setMessage("认证心意礼物身份证，领500积分\n立即兑换你的专属礼物");
		        ad.setPositiveButton("取消", new View.OnClickListener() {
			        @Override
			        public void onClick(View v) {
				         ad.dismiss();
			}
		        });
		        ad.setNegativeButton("去认证", new View.OnClickListener() {
			     @Override
			        public void onClick(View v) {
				      Intent intent = new Intent(mActivity, EditAuthActivity.class);
				      intent.putExtra("str", "1");
				      animStartActivity(intent);
				       ad.dismiss();
			       }
		          });
		        ad.show();



		}


		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * home展示菜单
	 */
	public void showHomeBottom(View topview) {
		if (topview != null) {
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_top_out);
			topview.startAnimation(anim);
		}
		AnimationUtils.loadAnimation(mActivity, R.anim.push_bottom_in);

	}

	/**
	 * 隐藏搜索变成底部
	 */
	public void hintHomeBottom(View topview) {
		if (topview != null) {
			Animation anim = AnimationUtils.loadAnimation(mActivity,
					R.anim.push_top_in);
			topview.startAnimation(anim);
		}
		Animation anim1 = AnimationUtils.loadAnimation(mActivity,
				R.anim.push_bottom_out);
		menu_bar.startAnimation(anim1);
	}

	/**
	 * Creates a fresh fragment by reflection, so the class needs a public no-argument constructor.
	 * If creation fails, the error is printed and the transaction still commits with nothing
	 * added. commitAllowingStateLoss lets the commit run even after the state is saved.
	 * showFragment2 and showShopFragment follow the same steps with other animation sets.
	 */
	public void showFragment(Class<? extends BaseFragment> beShowedFragment,String fragmentTag, Bundle bundle,boolean addBackStack) {
		FragmentManager manager  =getSupportFragmentManager();
		FragmentTransaction transaction  =manager.beginTransaction();
		manager.findFragmentByTag(fragmentTag);
		transaction.setCustomAnimations(R.anim.my_fragment_enter, R.anim.my_fragment_exit, R.anim.my_fragment_pop_enter, R.anim.my_fragment_pop_exist);
		try {
			Fragment fragment1 = beShowedFragment.newInstance();
			if (bundle != null) {
				fragment1.setArguments(bundle);
			}
			transaction.add(R.id.activity_main_framelayouts ,fragment1,fragmentTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addBackStack) {
			transaction.addToBackStack(fragmentTag);
		}
		transaction.commitAllowingStateLoss();
	}
	public void showFragment2(Class<? extends BaseFragment> beShowedFragment,String fragmentTag, Bundle bundle,boolean addBackStack) {
		FragmentManager manager  =getSupportFragmentManager();
		FragmentTransaction transaction  =manager.beginTransaction();
		manager.findFragmentByTag(fragmentTag);
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exist);
		try {
			Fragment fragment1 = beShowedFragment.newInstance();
			if (bundle != null) {
				fragment1.setArguments(bundle);
			}
			transaction.add(R.id.activity_main_framelayouts ,fragment1,fragmentTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addBackStack) {
			transaction.addToBackStack(fragmentTag);
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * Removes the fragment with this tag if one exists; without a match, nothing is committed.
	 */
	public void moveFramgent(String fragmentTag) {
		FragmentManager manager  =getSupportFragmentManager();
		FragmentTransaction transaction  =manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(fragmentTag);
		if( fragment != null){
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		}
	}
	public void showShopFragment(Class<? extends BaseFragment> beShowedFragment,String fragmentTag, Bundle bundle,boolean addBackStack) {
		FragmentManager manager  =getSupportFragmentManager();
		FragmentTransaction transaction  =manager.beginTransaction();
		manager.findFragmentByTag(fragmentTag);
		transaction.setCustomAnimations(R.anim.sh_fragment_enter, R.anim.sh_fragment_exit, R.anim.mysh_fragment_pop_enter, R.anim.my_fragment_pop_exist);
		try {
			Fragment fragment1 = beShowedFragment.newInstance();
			if (bundle != null) {
				fragment1.setArguments(bundle);
			}
			transaction.add(R.id.activity_main_framelayouts ,fragment1,fragmentTag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (addBackStack) {
			transaction.addToBackStack(fragmentTag);
		}
		transaction.commitAllowingStateLoss();
	}
	/**
	 * Parses "versionBean" and shows a must-answer dialog whose update button starts
	 * AppUpdateService with the download url. A compulsory update gets no ignore button and has
	 * its first back press swallowed by keylistener.
	 */
	private class MyVersionBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final VersionBean versionBean = getGson().fromJson(intent.getStringExtra("versionBean"), VersionBean.class);

			try {
				final AAMyAlertDialog alertDialog=new AAMyAlertDialog(myActivity);
				alertDialog.setTitle("更新提示");
				alertDialog.setMessage(versionBean.getRemark());
				alertDialog.setMustAlert();
				alertDialog.setPositiveButton("更新", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent =new Intent(myActivity,AppUpdateService.class);
						myIntent.putExtra("updateurl",versionBean.getUrl());
						myActivity.startService(myIntent);
						AAToast.toastShow(myActivity,"正在下载，请稍后");
						alertDialog.dismiss();
					}
				});
				if(versionBean.isCompel()){
					alertDialog.setOnKeyListener(keylistener);
				}else{
					alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
				}

				alertDialog.show();
				alertDialog.btn_ok.setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);

				alertDialog.btn_ok.setTextColor(getResources().getColor(R.color.white));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true, which consumes the event, only for a back key with repeat count 0; all other
	 * keys pass through.
	 */
	DialogInterface.OnKeyListener keylistener=new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK&&event.getRepeatCount() == 0) {
				return true;
			}else{
				return false;
			}
		}
	};
	/**
	 * Parses the "vouchers" extra as a list of Voucher_Dialog_Bean and shows it in a
	 * BootPackDialog; the window is widened to full width after show().
	 */
	private class MyBootPackBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			List<Voucher_Dialog_Bean> mylist=getGson().fromJson(intent.getStringExtra("vouchers"),  new TypeToken<List<Voucher_Dialog_Bean>>(){}.getType());
			try {
				BootPackDialog d = new BootPackDialog(MainActivity.this,R.style.MyDialog, mylist);
				d.show();
				d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}catch (Exception e){
				e.printStackTrace();
			}
				}

	}
	/**
	 * Posts {"userId": id} to Contants.issue.
	 */
	private void checkBootPack(){
		noReq=false;
		JSONObject ob=new JSONObject();

		try {
			ob.put("userId",SpUtils.getUserInfo(myActivity).getId());
		} catch (JSONException e) {
			e.printStackTrace();

		}

		Ahttp httpRequest =new Ahttp(Contants.issue,ob.toString(),"");


		httpRequest.send(new ArequestCallBack<String>(httpRequest){
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				// Runs only when aresult.ret is anything other than "0". It resets number and
				// reads the "vouchers" array from data: an empty array shows a toast that the
				// vouchers are gone, otherwise the list goes into a BootPackDialog.
				if(!aresult.ret.equals("0")){
					number=0;

					try {
						JSONObject jsonObject=new JSONObject(data);
						JSONArray array=jsonObject.getJSONArray("vouchers");
						if(array.length()==0){
							AAToast.toastShow(mActivity,"您来晚啦,优惠券已领完");
						}else{
							List<Voucher_Dialog_Bean> mylist=getGson().fromJson(array.toString(),  new TypeToken<List<Voucher_Dialog_Bean>>(){}.getType());
							BootPackDialog d = new BootPackDialog(MainActivity.this,R.style.MyDialog, mylist);
							d.show();
							d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Logged out: the count is zeroed and the icon hidden without a request. Logged in: the count
	 * comes from Contants.issueNum.
	 */
	private void checkBootPackNum(){
		if(!SpUtils.getBool(myActivity,"is_login")){
			number=0;
			red_package.setVisibility(View.GONE);
		}else{
			noReq=false;
			JSONObject ob=new JSONObject();

			try {
				ob.put("userId",SpUtils.getUserInfo(myActivity).getId());
			} catch (JSONException e) {
				e.printStackTrace();

			}

			Ahttp httpRequest =new Ahttp(Contants.issueNum,ob.toString(),"");


			httpRequest.send(new ArequestCallBack<String>(httpRequest){
				@Override
				public void onSuccess(String responseInfo) {
					super.onSuccess(responseInfo);
					if(!aresult.ret.equals("0")){

						try {
							JSONObject jsonObject=new JSONObject(data);
							// optInt gives 0 when "number" is missing. A positive count shows the
							// icon only on tabs 0 or 4, and otherwise leaves its visibility as it
							// was; for example number 3 with currentTag 3 changes nothing.
							number=jsonObject.optInt("number");
							if(number>0){
								if(currentTag==0 || currentTag==4)
								red_package.setVisibility(View.VISIBLE);
							}else{
								red_package.setVisibility(View.GONE);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}




	/**
	 * 获取设备信息
	 * @param context
	 * @return 包含"mac"和"device_id"两个字段的json字符串
	 */
	public static String getDeviceInfo(Context context) {
		// Builds {"mac", "device_id"}. device_id falls back from the telephony id (read only with
		// READ_PHONE_STATE) to the MAC string, then to ANDROID_ID when still empty. Any exception
		// returns null.
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String device_id = null;
			if(checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
				device_id = tm.getDeviceId();
			}
			String mac = getMac(context);

			json.put("mac", mac);

			if( TextUtils.isEmpty(device_id) ){
				device_id = mac;
			}

			if( TextUtils.isEmpty(device_id) ){
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}


			json.put("device_id", device_id);


			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns "" for a null context. Below API 23 (M) it reads the MAC through WifiManager; from
	 * 23 on it tries the network interfaces first and falls back to WifiManager when that gives an
	 * empty or null string.
	 */
	public static String getMac(Context context) {
		String macAddress = "";
		if(null == context){
			return macAddress;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			macAddress = getMacBySystemInterface(context);
		} else {
			macAddress = getMacByJavaAPI();
			if (TextUtils.isEmpty(macAddress)) {
				macAddress = getMacBySystemInterface(context);
			}
		}
		return macAddress;
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static String getMacByJavaAPI() {
		// Uses the first interface named wlan0 or eth0. A null or empty hardware address returns
		// null at once without checking other interfaces, and any Throwable is swallowed, giving
		// null.
		String macSerial = null;
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface netInterface = interfaces.nextElement();
				if ("wlan0".equals(netInterface.getName())|| "eth0".equals(netInterface.getName())) {
					byte[] addr = netInterface.getHardwareAddress();
					if (addr == null || addr.length == 0) {
						return null;
					}
					StringBuilder buf = new StringBuilder();
					for (byte b : addr) {
						// %02X prints each byte as two unsigned hex digits, so -1 becomes FF.
						// Example: bytes {0x0A, 0x1B} build "0A:1B:", the trailing colon is
						// dropped, and lowercasing gives "0a:1b".
						buf.append(String.format("%02X:", b));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					macSerial = buf.toString().toLowerCase(Locale.getDefault());
					break;
				}
			}
		} catch (Throwable e) {
		}
		return macSerial;
	}

	/**
	 * Returns the WifiManager connection MAC only with ACCESS_WIFI_STATE; a null context, a
	 * missing permission or any Throwable gives "".
	 */
	private static String getMacBySystemInterface(final Context context) {
		if (null == context) {
			return "";
		}
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if(checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
				WifiInfo info = wifi.getConnectionInfo();
				return info.getMacAddress();
			}else{
				return "";
			}
		} catch (Throwable e) {

		}
		return "";
	}

	/**
	 * 判断是否有这个权限
	 * @return
	 */
	public static boolean checkPermission(Context context, String permission) {
		boolean result = false;
		if (context == null)
			return false;
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				Class<?> clazz = Class.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission", String.class);
				int rest = (Integer) method.invoke(context, permission);
				if (rest == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} catch (Throwable e) {
				result = false;
			}
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}

		return result;
	}


}
