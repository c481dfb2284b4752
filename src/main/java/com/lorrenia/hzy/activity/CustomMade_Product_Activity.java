/*
 * Shows a custom-made product's detail screen and turns the user's choices into an order request
 * for CustomMade_Order_Activity. Product data comes either from JSON strings in the intent extras
 * or, when the boolean extra "reqData" is true, from a GOOD_DETAIL request; both paths end in
 * setShowData, which fills the blurred banner and the title. setSpecContent takes a map of chosen
 * spec values, matches it against the keys of the SKU JSON and sets skuId and stepPrice. Address,
 * invoice and logo photo come back through onActivityResult, and the delivery date through a date
 * picker. reqData then validates all of these before building the payload.
 */
package com.lorrenia.hzy.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.bean.InvoiceBean;
import com.lorrenia.hzy.bean.MyAddressBean;
import com.lorrenia.hzy.bean.SpecContentBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.dialog.CustomMadeSpecDialog;
import com.lorrenia.hzy.fragment.Photo_Dialog_Fragment;
import com.lorrenia.hzy.fragment.Step_Price_Dialog_Fragment;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AADate;
import com.lorrenia.hzy.utils.AAImageUtil;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.BlurTool;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.Photo_Take_Util;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.widget.PullToZoomScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 微定制商品详情
 */
@ContentView(R.layout.activity_custommade_product)
public class CustomMade_Product_Activity extends BaseFragmentActivity {
	/**
	 * Used only as the tag for the touch logging in setBanner.
	 */
	private static final String TAG = "MainMineFragment";
	@ViewInject(R.id.scroll_bg)
	PullToZoomScrollView scroll_bg;
	@ViewInject(R.id.iv_bg)
	ImageView iv_bg;
	@ViewInject(R.id.iv_blur)
	ImageView iv_blur;

	@ViewInject(R.id.iv_logo)
	ImageView iv_logo;
	@ViewInject(R.id.cb_sfdy)
	CheckBox cb_sfdy;

	@ViewInject(R.id.et_num)
	EditText et_num;
	@ViewInject(R.id.rel_choice_type)
	RelativeLayout rel_choice_type;
	@ViewInject(R.id.rel_step_price)
	RelativeLayout rel_step_price;
	@ViewInject(R.id.tv_guige)
	TextView tv_guige;
	/**
	 * Spec groups of the product, filled from the "mSpecList" extra or appended from the
	 * goodsSpeci array; a non-empty list shows rel_choice_type and sets hasSpec.
	 */
	private ArrayList<SpecNameBean> mSpecList = new ArrayList<SpecNameBean>();
	private boolean hasSpec = false;// 是否有规格

	/**
	 * Finger positions of the current drag on scroll_bg; oldY of 0 means no start point yet, and
	 * ACTION_UP resets it to 0.
	 */
	private float oldY = 0;
	private float newY = 0;
	/**
	 * Drag distance divided by mTopViewHeight; the blur layer's alpha is 1 minus this value.
	 */
	private float gaussPercent = 0;
	/**
	 * Replaced by the screen width in setBanner right after the touch listener is installed,
	 * before any touch can arrive.
	 */
	private int mTopViewHeight = 1200;
	/**
	 * Set once setSpecContent matches a SKU; it only chooses which toast rel_step_price shows when
	 * there is no step price.
	 */
	private boolean hadSelectGuige = false;
	/**
	 * -1 means no SKU matched; reqData blocks on it only when hasSpec is true, otherwise -1 is
	 * sent as skuId.
	 */
	private int skuId = -1;
	/**
	 * Mirrors et_num after a plus or minus click; the submitted number is read from et_num itself.
	 */
	private int mCount = 1;
	private Photo_Dialog_Fragment photo_dialog_fragment;
	private MyAddressBean myAddressBean;
	@ViewInject(R.id.add_address_ly)
	LinearLayout add_address_ly;
	@ViewInject(R.id.address_ly)
	RelativeLayout address_ly;
	@ViewInject(R.id.name_tv)
	TextView address_name_tv;
	@ViewInject(R.id.address_tv)
	TextView address_tv;

	Step_Price_Dialog_Fragment price_dialog_fragment;
	/**
	 * Request code for InvoiceActivity; result 2 carries an InvoiceBean and result 3 clears the
	 * invoice.
	 */
	private final int InvoiceChoice = 22;
	/**
	 * Chosen invoice; null means none, and then no "invoice" field is written into the payload.
	 */
	private InvoiceBean bean;

	/**
	 * JSON object text whose keys are spec combinations such as "36:5;34:12" and whose values are
	 * SKU objects; it is re-parsed each time a spec is chosen or the spec dialog opens.
	 */
	String goodskuJsonobject;
	GoodBean goodBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the "reqData" flag the product is fetched by good_id; otherwise the spec list, SKU
		// map and GoodBean arrive as JSON strings in the extras.
		if (getIntent().getBooleanExtra("reqData", false)) {
			getHttpData();
		} else {
			try {
				String strMSpec = getIntent().getStringExtra("mSpecList");
				if (!AACom.isEmpty(strMSpec)) {
					// A JsonSyntaxException skips the rest of this branch, so goodBean stays null
					// and setShowData is not called.
					mSpecList = getGson().fromJson(strMSpec, new TypeToken<List<SpecNameBean>>() {
					}.getType());
					if (mSpecList.size() > 0) {
						rel_choice_type.setVisibility(View.VISIBLE);
						hasSpec = true;
					}
				}
				goodskuJsonobject = getIntent().getStringExtra("str");
				goodBean = getGson().fromJson(getIntent().getStringExtra("GoodBean"), GoodBean.class);
				setShowData();
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}

		}
		// Clears any file left at the logo upload path, so the crop result read in
		// onActivityResult can only come from this visit.
		AAMethod.deleteFile(AAPath.getPathCustomMadeLogoPhoto());
		// Puts a 20dp question-mark icon on the title bar action, which opens HelpActivity with
		// "微定制说明" as bundleData.
		TextView tv = mTitleBar.getAction();
		Drawable drawable = ContextCompat.getDrawable(myActivity, R.drawable.question);
		drawable.setBounds(0, 0, DensityUtil.dip2px(20), DensityUtil.dip2px(20));
		tv.setCompoundDrawables(drawable, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent xyintent = new Intent(myActivity, HelpActivity.class);
				xyintent.putExtra("bundleData", "微定制说明");
				animStartActivity(xyintent);
			}
		});
		try {
			cb_sfdy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						AAToast.toastShow(myActivity, "打样可能会根据实际情况产生费用");
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The address area starts in its "add address" state; getAddrHttpData switches to the
		// filled layout if the server returns a default address.
		add_address_ly.setVisibility(View.VISIBLE);
		address_ly.setVisibility(View.GONE);
		getAddrHttpData();
	}

	/**
	 * goodsImage is a comma-separated list of relative paths, each prefixed with
	 * Contants.IMAGE_HOST, so "a.jpg,b.jpg" becomes two full URLs. If goodBean or its image string
	 * is null, the caught exception leaves the empty array and setBanner falls back to the default
	 * image.
	 */
	private void setShowData() {
		String[] mGoodImage = new String[0];
		try {
			mGoodImage = goodBean.getGoodsImage().split(",");
			for (int i = 0; i < mGoodImage.length; i++) {
				mGoodImage[i] = Contants.IMAGE_HOST+mGoodImage[i] ;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		setBanner(Arrays.asList(mGoodImage));
		try {
			mTitleBar.setTitle(goodBean.getGoodsName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置顶部背景图及其模糊层
	 * 
	 * @param url 图片地址列表
	 */
	public void setBanner(List<String> url) {
		// The blur layer fades as the user pulls down: alpha = 1 - (newY - oldY) / mTopViewHeight.
		// With a screen width of 1080 and a 270px downward drag, gaussPercent is 0.25 and alpha is
		// 0.75. Returning false lets the scroll view still handle the event.
		scroll_bg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.e(TAG, "here is oldY===>" + event.getY());
					oldY = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// If ACTION_DOWN never reached this listener, the first move becomes the
					// reference point.
					if (oldY == 0) {
						oldY = event.getY();
					}
					Log.e(TAG, "here is scrollY===>" + event.getY());
					newY = event.getY();
					Log.e(TAG, "here is val===>" + (newY - oldY));
					gaussPercent = (newY - oldY) / mTopViewHeight;
					Log.e(TAG, "here is gaussPercent===>" + gaussPercent);
					float alpha = gaussPercent;
					iv_blur.setAlpha(1 - alpha);
				}
				// Releasing the finger restores full blur and clears the reference point for the
				// next drag.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_blur.setAlpha(1f);
					oldY = 0;
				}
				return false;
			}
		});
		mTopViewHeight = AAMethod.getScreenWidth(myActivity);
		// Only the first URL is used; with no URLs the default image is shown and blurred.
		if (url.size() == 0) {
			iv_bg.setImageResource(R.drawable.default_image);
			// The blur is queued on the view so it runs after the current work on the UI thread
			// has finished.
			iv_bg.post(new Runnable() {
				public void run() {
					BlurTool.blur(myActivity,
							BlurTool.drawable2Bitmap(getResources().getDrawable(R.drawable.default_image)),
							iv_blur);
				}
			});
		} else {
			ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP)
					.setLoadingDrawableId(R.drawable.default_image).setFailureDrawableId(R.drawable.default_image)
					.setCrop(true).build();
			// onSuccess delegates to onCache, so cached and freshly loaded images both blur
			// whatever drawable iv_bg holds by then. Errors and cancellation leave the loading or
			// failure image without a blur pass.
			x.image().bind(iv_bg, url.get(0), imageOptions, new Callback.CacheCallback<Drawable>() {
				@Override
				public void onSuccess(Drawable result) {
					onCache(result);
				}

				@Override
				public boolean onCache(Drawable result) {
					iv_bg.post(new Runnable() {
						public void run() {
							try {
								if (iv_bg.getDrawable() != null)
									BlurTool.blur(myActivity,
											BlurTool.drawable2Bitmap(iv_bg.getDrawable()),
											iv_blur);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					return false;
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
				}

				@Override
				public void onFinished() {
				}
			});
		}
	}

	/**
	 * The label joins the chosen value names in mSpecList order, with no separator; a group with
	 * no chosen value throws, is caught and is skipped.
	 */
	public void setSpecContent(Map<Integer, SpecContentBean> mapSelectSpec) {
		String show = "";
		for (int i = 0; i < mSpecList.size(); i++) {
			try {
				show += mapSelectSpec.get(mSpecList.get(i).getId()).getName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		tv_guige.setText(show);
		try {
			JSONObject jsonObject = new JSONObject(goodskuJsonobject);
			// A key matches only if every selected "specId:valueId" pair is one of its whole
			// segments. Wrapping both sides in ';' stops partial hits: for pair 6:5,
			// ";36:5;34:12;" does not contain ";6:5;". The first matching key sets skuId,
			// hadSelectGuige and stepPrice. An empty map matches the first key, and when nothing
			// matches the earlier values stay.
			for (Iterator iterator = jsonObject.keys(); iterator.hasNext();) {
				// 键的格式如 "36:5;34:12"，每段为 规格id:规格值id
				boolean isSelect = true;
				String key = (String) iterator.next();
				for (int myid : mapSelectSpec.keySet()) {
					int id = mapSelectSpec.get(myid).getId();
					if (!(";" + key + ";").contains(";" + myid + ":" + id + ";")) {
						isSelect = false;
					}
				}
				if (isSelect) {
					JSONObject obj = jsonObject.getJSONObject(key);
					GoodSkuBean mGoodSkuBean = new Gson().fromJson(obj.toString(),GoodSkuBean.class);
					skuId = mGoodSkuBean.getId();
					hadSelectGuige = true;
					stepPrice = mGoodSkuBean.getStepPrice();
					System.out.println("显示规格skuId===================="+skuId);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * xUtils binds the clicks of every listed view id to this one method.
	 */
	@Event({ R.id.rel_fp, R.id.rel_choice_type, R.id.rel_step_price, R.id.btn_minus, R.id.btn_plus, R.id.tv_commite,
			R.id.rel_upload_logo, R.id.rel_date, R.id.add_address_ly, R.id.address_ly })
	private void setViewClick(View view) {
		switch (view.getId()) {
		case R.id.rel_fp:
			animStartActivityForResult(InvoiceActivity.class, InvoiceChoice);
			break;
		case R.id.rel_choice_type:
			CustomMadeSpecDialog madeSpecDialog = new CustomMadeSpecDialog();
			try {
				JSONObject jsonObject = new JSONObject(goodskuJsonobject);
				madeSpecDialog.setData(mSpecList, jsonObject, goodBean, myActivity);
			} catch (Exception e) {
				e.printStackTrace();
			}
			madeSpecDialog.show(getFragmentManager(), "CustomMadeSpecDialog");
			break;
		// With a step price, it is shown in a dialog. Otherwise a toast says there is no step
		// price if a SKU was matched or the product has no specs, and asks for a spec choice when
		// specs exist but none was matched.
		case R.id.rel_step_price:
			if(!AACom.isEmpty(stepPrice)){
				price_dialog_fragment = new Step_Price_Dialog_Fragment();
				price_dialog_fragment.initStepPrice(stepPrice);
				price_dialog_fragment.show(getFragmentManager(), "Step_Price_Dialog_Fragment");
			}else{
				try {
					if(hadSelectGuige){
						AAToast.toastShow(myActivity, "无阶梯价");	
					}else{
						if(mSpecList.size()>0){
							AAToast.toastShow(myActivity, "请选择规格");
						}else{
							AAToast.toastShow(myActivity, "无阶梯价");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// The count never drops below 1 this way, and an empty field is left alone.
		case R.id.btn_minus:
			String count = et_num.getText().toString().trim();
			if (!TextUtils.isEmpty(count)) {
				mCount = Integer.parseInt(count);
				if (mCount > 1) {
					mCount--;
					et_num.setText("" + mCount);
				}
			}
			break;
		// Plus has no upper limit and also ignores an empty field.
		case R.id.btn_plus:
			String count2 = et_num.getText().toString().trim();
			if (!TextUtils.isEmpty(count2)) {
				mCount = Integer.parseInt(count2);
				mCount++;
				et_num.setText("" + mCount);
			}
			break;
		case R.id.rel_upload_logo:
			photo_dialog_fragment = new Photo_Dialog_Fragment();
			photo_dialog_fragment.setUpdatePath(AAPath.getPathCustomMadeLogoPhoto());
			photo_dialog_fragment.show(myActivity.getFragmentManager(), "Photo_Dialog_Fragment");
			break;
		// The picker opens on today. tv_date shows "y.m.d" while js_date keeps "y-m-d" for the
		// request; monthOfYear is zero-based, so index 2 is written as 3.
		case R.id.rel_date:
			Calendar ca = Calendar.getInstance();
			int mYear = ca.get(Calendar.YEAR);
			int mMonth = ca.get(Calendar.MONTH);
			int mDay = ca.get(Calendar.DAY_OF_MONTH);
			new DatePickerDialog(myActivity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					setStrToTv(R.id.tv_date,
							String.format("%d.%d.%d", year, monthOfYear + 1, dayOfMonth));
					js_date = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
				}
			}, mYear, mMonth, mDay).show();
			break;
		// Request code 1 comes from the empty state and 2 from the filled one; onActivityResult
		// handles both the same way.
		case R.id.add_address_ly:
			Intent intent = new Intent();
			intent.setClass(myActivity, AddrassManagerActivity.class);
			animStartActivityForResult(intent, 1);
			break;
		case R.id.address_ly:
			Intent intent2 = new Intent();
			intent2.setClass(myActivity, AddrassManagerActivity.class);
			animStartActivityForResult(intent2, 2);
			break;
		case R.id.tv_commite:
			reqData();
			break;
		}
	}

	/**
	 * Without a login it opens LoginActivity. Otherwise the checks run in order, and only the
	 * first failure is shown: spec, quantity, date, requirements, address, and a date not before
	 * today per AADate.getDateBetw.
	 */
	public void reqData() {
		if (SpUtils.getBool(myActivity, "is_login")) {
			if (skuId == -1&&hasSpec) {
				toastShow("请选择规格");
			} else if (AACom.isEmpty(getStrFrEdit(R.id.et_num))) {
				toastShow("请输入数量");
			} else if (AACom.isEmpty(getStrFrTv(R.id.tv_date))) {
				toastShow("请选择交货日期");
			} else if (AACom.isEmpty(getStrFrEdit(R.id.et_made_content))) {
				toastShow("请填写定制要求");
			} else if (myAddressBean == null) {
				toastShow("请添加收货地址");
			} else if(AADate.getDateBetw(js_date , AADate.getDate())<0){
				toastShow("交货日期必须大于当前日期");
			}else {
				// "sample" is 1 or 0 from the proofing checkbox and "from" is always "2"; a
				// JSONException here still sends whatever fields were added.
				JSONObject json = new JSONObject();
				try {
					json.put("skuId", skuId);
					json.put("num", getStrFrEdit(R.id.et_num));
					if (bean != null)
						json.put("invoice", getGson().toJson(bean));
					json.put("deliveryDate", js_date);
					json.put("addressId",""+ myAddressBean.getAddress_id());
					if (cb_sfdy.isChecked()) {
						json.put("sample", "1");
					} else {
						json.put("sample", "0");
					}
					json.put("from", "2");
					json.put("remark", getStrFrEdit(R.id.et_made_content));// 定制要求
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(myActivity, CustomMade_Order_Activity.class);
				intent.putExtra("reqData", json.toString());
				intent.putExtra("addr", getGson().toJson(myAddressBean));
				// A product fetched over the network is re-serialized; otherwise the original
				// GoodBean extra string is passed through unchanged.
				intent.putExtra("GoodBean", getIntent().getBooleanExtra("reqData", false) ? getGson().toJson(goodBean) : getIntent().getStringExtra("GoodBean"));
				intent.putExtra("guige", getStrFrTv(R.id.tv_guige));
				intent.putExtra("mydate", getStrFrTv(R.id.tv_date));
				intent.putExtra("invoiceType", getStrFrTv(R.id.tv_fp_type));
				if(!AACom.isEmpty(stepPrice))
					intent.putExtra("stepPrice", stepPrice);
				animStartActivity(intent);
			}
		} else {
			animStartActivity(LoginActivity.class);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 carries the chosen address. Result 3 carries the remaining address list, and
		// the shown address is dropped when that list is empty or no longer contains its
		// address_id.
		if(requestCode == 1 || requestCode == 2){
			if(resultCode == 1){
				myAddressBean = (MyAddressBean) data.getSerializableExtra("bean");
				add_address_ly.setVisibility(View.GONE);
				address_ly.setVisibility(View.VISIBLE);
				address_name_tv.setText(myAddressBean.getName() + "     " + myAddressBean.getMob_phone());
				address_tv.setText(myAddressBean.getArea_info()+myAddressBean.getAddress());
			}else if(resultCode == 3){
				if(myAddressBean != null){
					List<MyAddressBean> list = new ArrayList<MyAddressBean>();
					list = (ArrayList<MyAddressBean> )data.getSerializableExtra("list");
					if(list.size() == 0){
						myAddressBean = null;
						add_address_ly.setVisibility(View.VISIBLE);
						address_ly.setVisibility(View.GONE);
						return;
					}else{
						boolean hadAddr = false;
						for (MyAddressBean bean : list) {
							if(myAddressBean.getAddress_id() == bean.getAddress_id()){
								hadAddr = true;
								break;
							}
						}
						if(!hadAddr){
							myAddressBean = null;
							add_address_ly.setVisibility(View.VISIBLE);
							address_ly.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		
		// -1 is Activity.RESULT_OK. Camera (51) and gallery (52) results both go to cropping with
		// the dialog's update path as the target, and the crop result (53) decodes that file into
		// iv_logo; all three use photo_dialog_fragment from the upload-logo click.
		if (resultCode == -1) {
			// 51：拍照返回，52：相册返回，53：裁剪返回
			if (requestCode == 51) {
				try {
					Photo_Take_Util.startPhotoZoom(myActivity, photo_dialog_fragment.getCameraPath(),
							photo_dialog_fragment.getUpdatePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 52) {
				try {
					String imgPath = AAImageUtil.getImageAbsolutePath(myActivity, data.getData());
					if (imgPath == null || !new File(imgPath).exists()) {
						AAToast.toastShow(myActivity, "图片在本地不存在");
						return;
					} else {
						Photo_Take_Util.startPhotoZoom(myActivity, imgPath, photo_dialog_fragment.getUpdatePath());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == 53) {
				try {
					iv_logo.setImageBitmap(BitmapFactory.decodeFile(photo_dialog_fragment.getUpdatePath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Invoice states 0, 1 and 2 map to their labels and result 3 clears the invoice; any other
		// result code writes an empty label and keeps the bean.
		if (requestCode == InvoiceChoice) {
			String strState = "";
			if (resultCode == 2) {
				bean = (InvoiceBean) data.getSerializableExtra("bean");
				if (bean.getInv_state() == 0) {
					strState = "个人普通发票";
				} else if (bean.getInv_state() == 1) {
					strState = "公司发票";
				} else if(bean.getInv_state() == 2){
					strState = "增值税发票";
				}
			} else if(resultCode == 3){
				bean = null ;
				strState = "不需要";
			}
			setStrToTv(R.id.tv_fp_type, strState);
		}
		
	}

	/**
	 * Posts goodsId (-1 if the extra is missing) to GOOD_DETAIL. data.goodsDetail becomes
	 * goodBean, a goodsSpeci array that is not literally "null" is appended to mSpecList, and
	 * goodsSku is stored as SKU text before setShowData runs.
	 */
	public void getHttpData() {
		JSONObject ob = new JSONObject();
		try {
			ob.put("goodsId", getIntent().getIntExtra("good_id", -1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.GOOD_DETAIL, ob.toString(), "");
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {

			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					try {
						JSONObject ob = new JSONObject(responseInfo);
						JSONObject object = (JSONObject) ob.get("data");
						JSONObject jsonObject1 = object.getJSONObject("goodsDetail");
						goodBean = new Gson().fromJson(jsonObject1.toString(), GoodBean.class);
						if (!object.get("goodsSpeci").toString().equals("null")) {
							JSONArray jsonArray0 = (JSONArray) object.get("goodsSpeci");
							for (int i = 0; i < jsonArray0.length(); i++) {
								JSONObject jsonObject = jsonArray0.getJSONObject(i);
								new SpecNameBean();
								SpecNameBean bean = new Gson().fromJson(jsonObject.toString(), SpecNameBean.class);
								mSpecList.add(bean);
							}
							if (mSpecList.size() > 0) {
								rel_choice_type.setVisibility(View.VISIBLE);
								hasSpec = true;
							}
						}
						goodskuJsonobject = ((JSONObject) object.get("goodsSku")).toString();
						setShowData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Sends an empty JSON body with the stored userToken; the base callback's data field holds the
	 * default address JSON, and null or "null" means there is none, so the add state stays.
	 */
	public void getAddrHttpData() {
		JSONObject ob = new JSONObject();

		Ahttp ahttp = new Ahttp(myActivity, Contants.GET_DEFAULT_ADDRESS, ob.toString(),
				SpUtils.getStr(myActivity, "userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					if (data != null && !data.equals("null")) {
						MyAddressBean bean = new MyAddressBean();
						bean = new Gson().fromJson(data, MyAddressBean.class);
						myAddressBean = bean;
						add_address_ly.setVisibility(View.GONE);
						address_ly.setVisibility(View.VISIBLE);
						address_name_tv.setText(myAddressBean.getName() + "     " + myAddressBean.getMob_phone());
						address_tv.setText(myAddressBean.getArea_info()+myAddressBean.getAddress());
					}
				}
			}
		});
	}
	/**
	 * Delivery date as "y-m-d", set by the date picker and sent as deliveryDate.
	 */
	public String js_date;
	/**
	 * Step price of the matched SKU; when empty, no step price dialog opens and none is passed to
	 * the order screen.
	 */
	private String stepPrice;
}
