/*
 * Shows a bottom-anchored panel on the goods-detail screen where the user picks one value for each
 * specification, a quantity price tier and a count, and then adds the goods to the cart or buys
 * them. setData has to run before the dialog is created, because initView reads the spec list,
 * goods bean and SKU JSON object that it stores. Selection state is shared with
 * GoodDetailActivity: the chosen values, the matched SKU, the spec text and the price are written
 * back to its fields, so reopening the panel restores them. Once every spec has a value, the
 * joined "nameId:valueId" pairs are matched against the keys of the SKU JSON object. The matched
 * SKU then drives the stock text, the tier buttons, the count limits and which action buttons
 * show. Cart and order requests go through Ahttp, using the token kept in SpUtils.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodCustomMadeActivity;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.activity.ShoppingCarSubmitActivity;
import com.lorrenia.hzy.bean.BaseBean;
import com.lorrenia.hzy.bean.CustomMadeBean;
import com.lorrenia.hzy.bean.GoodBean;
import com.lorrenia.hzy.bean.GoodSkuBean;
import com.lorrenia.hzy.bean.SpecContentBean;
import com.lorrenia.hzy.bean.SpecNameBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;
import com.lorrenia.hzy.widget.WrapLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:  选择规格提示框
 */
public class NewSpecDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * Host detail screen; besides being the Context, its public fields selectSpecList,
	 * goodSkuBean, customMadeBean, spec_tv, mpriceTv and noReq are read or written here.
	 */
	private GoodDetailActivity activity;
	private ImageView cancel_iv;
	private ImageView good_img;
	private TextView price_tv;
	private TextView describ_tv;
	private LinearLayout spec_ly;
	private Button btn_plus,btn_add;
	private EditText et_textnum;
	private TextView shopping_add_tv;
	private TextView buy_tv;
	/**
	 * Maps each SKU key, a semicolon-joined list of "nameId:valueId" pairs, to a SKU object that
	 * Gson turns into a GoodSkuBean.
	 */
	private JSONObject goodskuJsonobject;
	private GoodBean goodBean;
	private CustomMadeBean customMadeBean;
	private XutilsImageLoader loader;

	private UserBean mUserBean;
	/**
	 * Values 0 to 3 pick the visible button row: 0 shows buy and add-to-cart, 1 buy only, 2
	 * add-to-cart only, 3 the no-stock row.
	 */
	private int mTag; // 用来区分商品详情页面是什么按钮跳转进来的
	private ArrayList<SpecNameBean> mSpecList = new ArrayList<SpecNameBean>();
	/**
	 * SKU matched by a full selection, or carried over from the activity by setData; it stays null
	 * until then.
	 */
	private GoodSkuBean mGoodSkuBean;
	/**
	 * Holds at most one chosen value per spec name; after setData it is the activity's own list
	 * object.
	 */
	private ArrayList<SpecContentBean> mSelectSpecList = new ArrayList<SpecContentBean>();
	private HashMap<Integer,SpecContentBean> mSelectSpecMap = new HashMap<Integer,SpecContentBean>();
	private WrapLayout numPriceLayout;
	private RadioGroup radioGroup;
	/**
	 * Chosen price tier; the key is "min-max" or "min-" for an open upper end, and the value is
	 * the unit price as a string.
	 */
	private Map.Entry<String,String> selectedPrice;
	LinearLayout no_storage_ly,one_buy_ly,one_shopping_add_ly,buy_and_addshopping_ly;
	TextView no_storage_tv,one_buy_tv,one_shopping_add_tv;

	/**
	 * After setData this is the same list object as mSelectSpecList, so edits made through it show
	 * in both fields and in the activity.
	 */
	ArrayList<SpecContentBean> mSelectSpecListTemp = new ArrayList<SpecContentBean>();
	private TextView price_area_tv;
	/**
	 * True while radio_01 is checked; it selects a custom-made order. The default matches a first
	 * radio that starts checked.
	 */
	private boolean isMade = true;
	/**
	 * Count parsed from et_textnum by the step buttons and the submit methods.
	 */
	private int mCount = 1;
	/**
	 * Upper count limit for the current tier, capped at the SKU's stock by setNumPriceLayout.
	 */
	private int maxNum = 1;
	/**
	 * Lower count limit, the first number of the current tier key.
	 */
	private int minNum = 1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
		// The dialog is built here rather than inflated in onCreateView, so the views are looked
		// up from the window's decor view further down.
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.new_dialog_spec);
		dialog.setCanceledOnTouchOutside(true);

		Window window = dialog.getWindow();
		// Bottom gravity with full width pins the panel to the bottom edge of the screen.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		initView(dialog.getWindow().getDecorView());

		return dialog;
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Stores references, not copies. Both selection fields receive the activity's selectSpecList,
	 * so a value chosen in the panel is added to the activity's list as well.
	 */
	public void setData(ArrayList<SpecNameBean> specList, GoodBean bean, GoodDetailActivity activity, JSONObject goodskuJsonobject, int tag){
		this.mSpecList = specList;
		this.goodBean = bean;
		this.activity = activity;
		this.goodskuJsonobject = goodskuJsonobject;
		mTag = tag;
		this.mSelectSpecList = activity.selectSpecList;
		this.mSelectSpecListTemp = activity.selectSpecList;
		this.mGoodSkuBean = activity.goodSkuBean;
		this.customMadeBean = activity.customMadeBean;

	}

	/** 装载布局视图 */
	private void initView(View view) {
		// Null when no "userInfo" string is stored.
		mUserBean = getUserInfo();
		loader = new XutilsImageLoader();

		one_buy_tv = AAViewCom.getTv(view,R.id.one_buy_tv);
		one_shopping_add_tv = AAViewCom.getTv(view,R.id.one_shopping_add_tv);

		buy_and_addshopping_ly = AAViewCom.getLine(view,R.id.buy_and_addshopping_ly);
		no_storage_ly = AAViewCom.getLine(view,R.id.no_stage_ly);
		one_buy_ly = AAViewCom.getLine(view,R.id.one_buy_ly);
		one_shopping_add_ly = AAViewCom.getLine(view,R.id.one_shopping_add_ly);
		price_tv = AAViewCom.getTv(view, R.id.price_tv);
		describ_tv = AAViewCom.getTv(view, R.id.describ_tv);
		good_img = AAViewCom.getIv(view, R.id.good_img);
		shopping_add_tv = AAViewCom.getTv(view, R.id.shopping_add_tv);
		buy_tv = AAViewCom.getTv(view, R.id.buy_tv);
		spec_ly = AAViewCom.getLine(view, R.id.spec_ly);
		cancel_iv = AAViewCom.getIv(view, R.id.cancel_iv);
		et_textnum = AAViewCom.getEt(view,R.id.et_textnum);
		btn_plus = AAViewCom.getBtn(view,R.id.btn_plus);
		btn_add = AAViewCom.getBtn(view,R.id.btn_add);
		price_area_tv = AAViewCom.getTv(view,R.id.price_area_tv);
		numPriceLayout = (WrapLayout)view.findViewById(R.id.num_price_layout);
		// Watches for the soft keyboard closing. The first layout records the visible bottom edge;
		// a later layout whose bottom is at or below that edge means the keyboard is down. An
		// empty count, or one below minNum, is then reset; for example, with minNum 10 and "3"
		// typed, the field becomes 10 when the keyboard hides.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				view.getGlobalVisibleRect(r);
				if(rootBottom == Integer.MIN_VALUE){
					rootBottom = r.bottom;
				}else if(r.bottom >= rootBottom){
					//current bottom >= the original root bottom
					//the soft keyboard is down
					if(TextUtils.isEmpty(et_textnum.getText())){
						et_textnum.setText(minNum+"");
					}else{
						int num = Integer.valueOf(et_textnum.getText().toString());
						if(num < minNum){
							et_textnum.setText(minNum+"");
						}
					}

				}
			}
		});
		// 初始化数量、按钮价格阶梯布局
		if(mGoodSkuBean!=null){
			setNumPriceLayout(mGoodSkuBean);
		}else{
			setNumPriceLayout(getFirstSkuBean());
		}
		radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				switch (checkedId) {
					case R.id.radio_01:
						isMade = true;
						break;
					case R.id.radio_02:
						isMade = false;
						break;
				}
			}
		});
		// Caps a typed count at maxNum; with maxNum 50, typing 80 gives 50. Setting text inside
		// afterTextChanged runs the watcher again, and that second pass stops because 50 is not
		// above maxNum.
		et_textnum.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if(!TextUtils.isEmpty(et_textnum.getText())){
					int num = Integer.valueOf(et_textnum.getText().toString());
					if(num > maxNum){
						et_textnum.setText(maxNum+"");
					}
				}
			}
		});
		btn_plus.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		buy_tv.setOnClickListener(this);
		shopping_add_tv.setOnClickListener(this);
		cancel_iv.setOnClickListener(this);
		one_buy_tv.setOnClickListener(this);
		one_shopping_add_tv.setOnClickListener(this);

		// Initial row for the entry mode; the stock checks below may switch to the no-stock row.
		if (mTag == 0) {
			buy_and_addshopping_ly.setVisibility(View.VISIBLE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.GONE);
		} else if (mTag == 1) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.VISIBLE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.GONE);
		} else if (mTag == 2) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.VISIBLE);
			no_storage_ly.setVisibility(View.GONE);
		} else if (mTag == 3) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.VISIBLE);
		}

		if (!TextUtils.isEmpty(goodBean.getGoodsImage())) {
			// goodsImage holds comma-separated paths; only the first one is shown, prefixed with
			// IMAGE_HOST.
			String[] image = goodBean.getGoodsImage().split(",");
			if (image != null && image.length > 0) {
				loader.displayImage(getActivity(), Contants.IMAGE_HOST+image[0], good_img);
			}

		}

		LayoutInflater factory = LayoutInflater.from(activity);
		// Collects the prompt plus every spec name; it is shown in describ_tv only while no SKU is
		// matched.
		StringBuilder sb = new StringBuilder();

		sb.append("请选择");
		for (int i = 0; i < mSpecList.size(); i++) {
			sb.append(" " + mSpecList.get(i).getName());

			// 同时加载规格TextView
			final LinearLayout specView = (LinearLayout) factory.inflate(R.layout.item_spec_dialog, spec_ly, false);
			TextView name_textview = (TextView) specView.findViewById(R.id.name_textview);
			final WrapLayout spect_layout = (WrapLayout) specView.findViewById(R.id.spect_layout);

			name_textview.setText(mSpecList.get(i).getName());

			final ArrayList<SpecContentBean> specContentList = mSpecList.get(i).getData();

			final int nameId = mSpecList.get(i).getId();
			final String namname = mSpecList.get(i).getName();

			// index rises together with m, so radiobtn[x] in the click handler lines up with
			// specContentList.get(x).
			int index = 0;
			final TextView radiobtn[] = new TextView[specContentList.size()];
			for (int m = 0; m < specContentList.size(); m++) {
				final LinearLayout itemView = (LinearLayout) factory.inflate(R.layout.item_spec_tv, spect_layout, false);
				radiobtn[index] = (TextView) itemView.findViewById(R.id.spec_radiobutton);
				radiobtn[index].setText(specContentList.get(m).getName());
				// The value id is kept as the tag; the click handler reads it back to find which
				// value was tapped.
				radiobtn[index].setTag(specContentList.get(m).getId());

				// Pre-highlights values kept from an earlier opening; the SKU part runs only once a
				// full choice has found the activity's goodSkuBean.
				for (int w = 0; w < mSelectSpecList.size(); w++) {
					if (mSelectSpecList.get(w).getId()==specContentList.get(m).getId()) {
						radiobtn[index].setBackgroundResource(R.drawable.good_custom_radio_btn_pressed);
						radiobtn[index].setTextColor(ContextCompat.getColor(activity,R.color.white));
						radiobtn[index].setPadding(AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));

						if (mGoodSkuBean!=null && !TextUtils.isEmpty(mGoodSkuBean.getGoodsImage())) {
							loader.displayImage(getActivity(), Contants.IMAGE_HOST+mGoodSkuBean.getGoodsImage(), good_img);
						}

						// With no matched SKU, only the highlight is restored, and the loop moves
						// on to the next kept value.
						if (mGoodSkuBean == null) {
							continue;
						}
						// A matched SKU with no stock shows the no-stock row whatever the entry
						// mode is.
						if (mGoodSkuBean.getStorage() <= 0) {
							buy_and_addshopping_ly.setVisibility(View.GONE);
							one_buy_ly.setVisibility(View.GONE);
							one_shopping_add_ly.setVisibility(View.GONE);
							no_storage_ly.setVisibility(View.VISIBLE);

							// 排序1~2~3，并映射
							sortIntMethod(mSelectSpecList);
							StringBuilder specbuffer = new StringBuilder();
							for (int r = 0; r < mSelectSpecList.size(); r++) {
								String temp = mSelectSpecList.get(r).getName();
								specbuffer.append("\"" +temp+ "\"  ");
							}
							// Written back so the activity shows the same selection and can hand
							// it to the next opening.
							activity.selectSpecList = mSelectSpecList;
							describ_tv.setText("库存0件\n已选" + specbuffer.toString());
							activity.spec_tv = specbuffer.toString();

							setNumPriceLayout(mGoodSkuBean);
							activity.mpriceTv = Tool.priceFormat(mGoodSkuBean.getPrice());

						}else{
							// 排序1~2~3，并映射
							sortIntMethod(mSelectSpecList);
							StringBuilder specbuffer = new StringBuilder();
							for (int r = 0; r < mSelectSpecList.size(); r++) {
								String temp = mSelectSpecList.get(r).getName();
								specbuffer.append("\"" +temp+ "\"  ");
							}
							activity.selectSpecList = mSelectSpecList;
							describ_tv.setText("库存" + mGoodSkuBean.getStorage() + "件\n已选" + specbuffer.toString());
							activity.spec_tv = specbuffer.toString();
							setNumPriceLayout(mGoodSkuBean);
							activity.mpriceTv = Tool.priceFormat(mGoodSkuBean.getPrice());

							if (mTag == 0) {
								buy_and_addshopping_ly.setVisibility(View.VISIBLE);
								one_buy_ly.setVisibility(View.GONE);
								one_shopping_add_ly.setVisibility(View.GONE);
								no_storage_ly.setVisibility(View.GONE);
							} else if (mTag == 1) {
								buy_and_addshopping_ly.setVisibility(View.GONE);
								one_buy_ly.setVisibility(View.VISIBLE);
								one_shopping_add_ly.setVisibility(View.GONE);
								no_storage_ly.setVisibility(View.GONE);
							} else if (mTag == 2) {
								buy_and_addshopping_ly.setVisibility(View.GONE);
								one_buy_ly.setVisibility(View.GONE);
								one_shopping_add_ly.setVisibility(View.VISIBLE);
								no_storage_ly.setVisibility(View.GONE);
							}
						}
					}
				}

				spect_layout.addView(itemView);
				// Highlights the tapped value and resets every sibling in the same spec group,
				// then records the choice and tries to match a SKU.
				radiobtn[index].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int tag = (Integer)view.getTag();
						for (int x = 0; x < specContentList.size(); x++) {
							if (specContentList.get(x).getId()==tag) {
								radiobtn[x].setBackgroundResource(R.drawable.good_custom_radio_btn_pressed);
								radiobtn[x].setTextColor(ContextCompat.getColor(activity,R.color.white));
								radiobtn[x].setPadding(AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));

								// Stamping the spec id and name on the value lets the list be
								// searched per spec here and lets toastNoselectSpec check names.
								specContentList.get(x).setNameid(nameId);
								specContentList.get(x).setNamename(namname);

								// The first choice is appended. Later choices replace the entry of
								// the same spec or are appended. Example with specs color (id 1)
								// and size (id 2): choosing red gives [red], then L gives [red,
								// L], then blue gives [blue, L].
								if (mSelectSpecList.size() == 0) {
									mSelectSpecListTemp.add(specContentList.get(x));
								}else{
									int temp = -1;

									for (int q = 0; q < mSelectSpecList.size(); q++) {
										if (mSelectSpecList.get(q).getNameid()==specContentList.get(x).getNameid()) {
											temp = q;
										}
									}

									if (temp > -1) {
										mSelectSpecListTemp.set(temp, specContentList.get(x));
									}else{
										mSelectSpecListTemp.add(specContentList.get(x));
									}

								}
								// Keeps both fields on the same list object.
								mSelectSpecList = mSelectSpecListTemp;

								// Matching starts only when there is one value per spec; the key
								// is built like "1:5;2:9" in list order.
								if (mSelectSpecList.size() == mSpecList.size()) {
									StringBuilder sb = new StringBuilder();
									for (int n = 0; n < mSelectSpecList.size(); n++) {

										if (n!=0) {
											sb.append(";" + mSelectSpecList.get(n).getNameid()+":"+mSelectSpecList.get(n).getId());
										}else{
											sb.append(mSelectSpecList.get(n).getNameid()+":"+mSelectSpecList.get(n).getId());
										}
									}

									// equalsList compares the pairs regardless of order, so the
									// stored key "2:9;1:5" still matches "1:5;2:9".
									Iterator<String> keys = goodskuJsonobject.keys(); 
									while (keys.hasNext()) {
										String key = keys.next();

										String[] keyarray = key.split(";");
										String[] sbArray = sb.toString().split(";");
										ArrayList<String> keylist = new ArrayList<String>(Arrays.asList(keyarray));
										ArrayList<String> sblist = new ArrayList<String>(Arrays.asList(sbArray));
										boolean sameword = equalsList(keylist, sblist);

										if (sameword) {
											try {
												JSONObject obj = goodskuJsonobject.getJSONObject(key);
												mGoodSkuBean = new GoodSkuBean(); 
												mGoodSkuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);

												// Stored on the activity so its screen and the next
												// opening of the panel use this SKU.
												activity.goodSkuBean = mGoodSkuBean;
												loader.displayImage(getActivity(), Contants.IMAGE_HOST+mGoodSkuBean.getGoodsImage(), good_img);
												if (mGoodSkuBean.getStorage() <= 0) {
													buy_and_addshopping_ly.setVisibility(View.GONE);
													one_buy_ly.setVisibility(View.GONE);
													one_shopping_add_ly.setVisibility(View.GONE);
													no_storage_ly.setVisibility(View.VISIBLE);

													// 排序1~2~3，并映射
													sortIntMethod(mSelectSpecList);

													StringBuilder specbuffer = new StringBuilder();
													for (int r = 0; r < mSelectSpecList.size(); r++) {
														String temp = mSelectSpecList.get(r).getName();
														specbuffer.append("\"" +temp+ "\"  ");
													}
													activity.selectSpecList = mSelectSpecList;
													describ_tv.setText("库存0件\n已选" + specbuffer.toString());
													activity.spec_tv = specbuffer.toString();

													// Rebuilds the tier buttons and count limits for the
													// new SKU's prices and stock.
													setNumPriceLayout(mGoodSkuBean);
													activity.mpriceTv = Tool.priceFormat(mGoodSkuBean.getPrice());

												}else{
													// 排序1~2~3，并映射
													sortIntMethod(mSelectSpecList);
													StringBuilder specbuffer = new StringBuilder();
													for (int r = 0; r < mSelectSpecList.size(); r++) {
														String temp = mSelectSpecList.get(r).getName();
														specbuffer.append("\"" +temp+ "\"  ");
													}
													activity.selectSpecList = mSelectSpecList;
													describ_tv.setText("库存" + mGoodSkuBean.getStorage() + "件\n已选" + specbuffer.toString());
													activity.spec_tv = specbuffer.toString();
													setNumPriceLayout(mGoodSkuBean);
													activity.mpriceTv = Tool.priceFormat(mGoodSkuBean.getPrice());
													// Stock is available, so the row for the entry mode
													// replaces any no-stock row left from an earlier
													// choice.
													if (mTag == 0) {
														buy_and_addshopping_ly.setVisibility(View.VISIBLE);
														one_buy_ly.setVisibility(View.GONE);
														one_shopping_add_ly.setVisibility(View.GONE);
														no_storage_ly.setVisibility(View.GONE);
													} else if (mTag == 1) {
														buy_and_addshopping_ly.setVisibility(View.GONE);
														one_buy_ly.setVisibility(View.VISIBLE);
														one_shopping_add_ly.setVisibility(View.GONE);
														no_storage_ly.setVisibility(View.GONE);
													} else if (mTag == 2) {
														buy_and_addshopping_ly.setVisibility(View.GONE);
														one_buy_ly.setVisibility(View.GONE);
														one_shopping_add_ly.setVisibility(View.VISIBLE);
														no_storage_ly.setVisibility(View.GONE);
													}
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							}else{
								// Values not tapped in this group go back to the unselected look.
								radiobtn[x].setBackgroundResource(R.drawable.spec_nocheck);
								radiobtn[x].setTextColor(ContextCompat.getColor(activity,R.color.black_main));
								radiobtn[x].setPadding(AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));
							}
						}

					}
				});
				index ++ ;
			}


			spec_ly.addView(specView);
		}

		// 当规格数量为0时，默认选中第一个sku
		if (mSpecList.size() == 0) {
			sb.append("");

			// Only the first key in iteration order is used; an empty object leaves mGoodSkuBean
			// null and falls through to the total-stock text.
			Iterator<String> keys = goodskuJsonobject.keys(); 
			if (keys.hasNext()) {
				String key = keys.next();
				try {
					JSONObject obj = goodskuJsonobject.getJSONObject(key);
					mGoodSkuBean = new GoodSkuBean(); 
					mGoodSkuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);

					if (mGoodSkuBean.getStorage() <= 0) {
						buy_and_addshopping_ly.setVisibility(View.GONE);
						one_buy_ly.setVisibility(View.GONE);
						one_shopping_add_ly.setVisibility(View.GONE);
						no_storage_ly.setVisibility(View.VISIBLE);
						// Leaves early, so describ_tv and the activity's price and spec text are
						// not set for an out-of-stock single SKU.
						return;
					}else{
						describ_tv.setText("库存" + mGoodSkuBean.getStorage() + "件\n");
						setNumPriceLayout(mGoodSkuBean);
						activity.mpriceTv = Tool.priceFormat(mGoodSkuBean.getPrice());
						// With no specs, the SKU's own name serves as the spec text.
						activity.spec_tv = mGoodSkuBean.getKu_name();
					}

					if (mTag == 0) {
						buy_and_addshopping_ly.setVisibility(View.VISIBLE);
						one_buy_ly.setVisibility(View.GONE);
						one_shopping_add_ly.setVisibility(View.GONE);
						no_storage_ly.setVisibility(View.GONE);
					} else if (mTag == 1) {
						buy_and_addshopping_ly.setVisibility(View.GONE);
						one_buy_ly.setVisibility(View.VISIBLE);
						one_shopping_add_ly.setVisibility(View.GONE);
						no_storage_ly.setVisibility(View.GONE);
					} else if (mTag == 2) {
						buy_and_addshopping_ly.setVisibility(View.GONE);
						one_buy_ly.setVisibility(View.GONE);
						one_shopping_add_ly.setVisibility(View.VISIBLE);
						no_storage_ly.setVisibility(View.GONE);
					}
					// Returns so the total-stock line at the end does not overwrite the single
					// SKU's stock text.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		// Before any SKU is chosen, the total stock over all SKUs is shown. getSumStorage does
		// not change mGoodSkuBean.
		if (mGoodSkuBean == null) {
			describ_tv.setText("库存" + getSumStorage() + "件\n" + sb.toString());
		}
	}

	/**
	 * Returns null when the SKU object has no keys or its first value is not an object.
	 */
	private GoodSkuBean getFirstSkuBean(){
		GoodSkuBean bean = null;
		Iterator<String> keys = goodskuJsonobject.keys();
		if (keys.hasNext()) {
			String key = keys.next();
			try {
				JSONObject obj = goodskuJsonobject.getJSONObject(key);
				bean = new GoodSkuBean();
				bean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return  bean;
	}

	/**
	 * MIN_VALUE marks that the layout listener has not yet measured the panel's bottom edge.
	 */
	private int rootBottom = Integer.MIN_VALUE;

	/**
	 * Rebuilds the tier buttons from bean.getStepPrice, a JSON object of tier keys to price
	 * strings. Tiers are sorted by the number before "-", compared as integers, so "2-9" comes
	 * before "10-49", which a string sort would reverse.
	 */
	private void setNumPriceLayout(GoodSkuBean bean){
		if(numPriceLayout.getChildCount()>0){
			numPriceLayout.removeAllViews();
		}
		HashMap<String,String> numPrices = new HashMap<>();
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String,String>>(){}.getType();
		numPrices = gson.fromJson(bean.getStepPrice(),type);

		List<Map.Entry<String, String>> infoIds =  new ArrayList<Map.Entry<String, String>>(numPrices.entrySet());
		//对hashmap中的key 进行排序(升序)
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return (Integer.valueOf(o1.getKey().toString().substring(0,o1.getKey().indexOf("-"))).compareTo(
						Integer.valueOf(o2.getKey().toString().substring(0,o2.getKey().indexOf("-")))));

			}
		});
		// Shows the lowest-to-highest price range, or nothing for a single tier.
		price_area_tv.setText(getPriceArea(bean));
		LayoutInflater factory = LayoutInflater.from(activity);
		int index = 0;
		final TextView radiobtn[] = new TextView[numPrices.size()];
		// selectedPrice survives across calls; the lowest tier is picked when none is chosen or
		// this SKU does not offer the chosen tier. The limits always follow this SKU's stock.
		if (selectedPrice == null || !numPrices.containsKey(selectedPrice.getKey())){
			selectedPrice = infoIds.get(0);
			price_tv.setText("¥ " + Tool.priceFormat(Double.valueOf(selectedPrice.getValue())));
		}
		// Example: key "10-49" with stock 30 gives minNum 10 and maxNum 30; key "50-" with stock
		// 200 gives minNum 50 and maxNum 200.
		minNum = Integer.valueOf(selectedPrice.getKey().substring(0,selectedPrice.getKey().indexOf("-")));
		if(selectedPrice.getKey().endsWith("-")){
			maxNum = bean.getStorage();
		}else{
			maxNum = Integer.valueOf(selectedPrice.getKey().substring(selectedPrice.getKey().indexOf("-") + 1));
			if(maxNum > bean.getStorage()){
				maxNum = bean.getStorage();
			}
		}

		// Each rebuild resets the count to the tier's lower limit, including when a new SKU is
		// matched.
		et_textnum.setText(minNum+"");
		for(final Map.Entry<String, String> entry : infoIds){
			LinearLayout v2 = (LinearLayout)factory.inflate(R.layout.item_spec_tv,numPriceLayout,false);
			radiobtn[index] = (TextView) v2.findViewById(R.id.spec_radiobutton);
			radiobtn[index].setText(entry.getKey());
			radiobtn[index].setTag(entry.getValue());
			// Only the current tier is highlighted, and its price replaces the price text.
			if(selectedPrice != null){
				if (selectedPrice.getKey().equals(entry.getKey())) {
					radiobtn[index].setBackgroundResource(R.drawable.good_custom_radio_btn_pressed);
					radiobtn[index].setTextColor(ContextCompat.getColor(activity, R.color.white));
					radiobtn[index].setPadding(AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));
					price_tv.setText("¥ " + Tool.priceFormat(Double.valueOf(entry.getValue())));
				}
			}

			// Tapping a tier recomputes the limits and then rebuilds the whole row, which moves
			// the highlight to that tier.
			radiobtn[index].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectedPrice = entry;
					minNum = Integer.valueOf(selectedPrice.getKey().substring(0,selectedPrice.getKey().indexOf("-")));
					if(selectedPrice.getKey().endsWith("-")){
						maxNum = bean.getStorage();
					}else{
						maxNum = Integer.valueOf(selectedPrice.getKey().substring(selectedPrice.getKey().indexOf("-") + 1));
						if(maxNum > bean.getStorage()){
							maxNum = bean.getStorage();
						}
					}
					et_textnum.setText(minNum+"");
					setNumPriceLayout(bean);
				}
			});
			index ++;
			numPriceLayout.addView(v2);
		}
	}

	/**
	 * Counts the pieces of key that also appear in sb and returns true when every one does. Order
	 * is ignored; for example, ["2:9","1:5"] against ["1:5","2:9"] gives 2 of 2, which is true.
	 */
	public boolean equalsList(ArrayList<String> key,ArrayList<String> sb){
		int index = 0;
		for (int i = 0; i < key.size(); i++) {
			if (sb.contains(key.get(i))) {
				index ++;
			}
		}
		return index == key.size();
	}

	// 获取SKU的总库存
	public int getSumStorage(){

		// Each SKU is parsed into a local bean, so mGoodSkuBean is left untouched. A key whose
		// value is not an object is logged and skipped.
		Iterator<String> keys = goodskuJsonobject.keys();
		// Adds the stock of every SKU; SKUs with 5, 0 and 12 give 17.
		int count = 0;
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				JSONObject obj = goodskuJsonobject.getJSONObject(key);
				GoodSkuBean sku = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
				count += sku.getStorage();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

	/**
	 * Sorts in place, ascending by spec id. The raw Comparator casts each element, so the list
	 * must hold only SpecContentBean.
	 */
	public void sortIntMethod(List list){
		Collections.sort(list, new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				SpecContentBean s1 = (SpecContentBean)o1;
				SpecContentBean s2 = (SpecContentBean)o2;
				return s1.getNameid()>s2.getNameid()?1:(s1.getNameid()==s2.getNameid()?0:-1);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Lowers the count by one but not below minNum; with minNum 10, a count of 10 stays 10.
		case R.id.btn_plus:
			String count = et_textnum.getText().toString().trim();
			if (!TextUtils.isEmpty(count)) {
				mCount = Integer.parseInt(count);
				if (mCount > minNum) {
					mCount --;
					et_textnum.setText(mCount+"");
				}
			}
			break;
		// Raises the count by one but not above maxNum.
		case R.id.btn_add:
			String count_add = et_textnum.getText().toString().trim();
			if (!TextUtils.isEmpty(count_add)) {
				mCount = Integer.parseInt(count_add);
				if (mCount < maxNum) {
					mCount ++;
					et_textnum.setText(mCount+"");
				}

			}
			break;
		// Both cart buttons run the same steps: every spec must have a value and the "is_login"
		// flag must be set. A custom order without customMadeBean first opens
		// GoodCustomMadeActivity through the activity with request code 101, so the result returns
		// to the activity and not to this panel.
		case R.id.one_shopping_add_tv:

			int unselected = toastNoselectSpec();
			if (unselected == 0) {
				if (SpUtils.getBool(activity, "is_login")) {
					if(isMade) {
						if(activity.customMadeBean != null) {
							addShopping();
						}else{
							Intent intent = new Intent();
							intent.setClass(activity, GoodCustomMadeActivity.class);
							activity.startActivityForResult(intent, 101);
							activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
						}
					}else {
						addShopping();
					}
				}else{
					// 转登陆页面
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
				}

			}
			break;
		case R.id.shopping_add_tv:

			int unselected1 = toastNoselectSpec();
			if (unselected1 == 0) {
				if (SpUtils.getBool(activity, "is_login")) {
					if(isMade) {
						if(activity.customMadeBean != null) {
							addShopping();
						}else{
							Intent intent = new Intent();
							intent.setClass(activity, GoodCustomMadeActivity.class);
							activity.startActivityForResult(intent, 101);
							activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
						}
					}else {
						addShopping();
					}
				}else{
					// 转登陆页面
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
				}
				
			}
			break;

		// Both buy buttons follow the cart flow but end in goBuy.
		case R.id.one_buy_tv:

			int	unselected22 = toastNoselectSpec();
			if (unselected22 == 0) {
				if (SpUtils.getBool(activity, "is_login")) {
					if(isMade) {

						if(activity.customMadeBean != null) {
							goBuy();
						}else{
							Intent intent = new Intent();
							intent.setClass(activity, GoodCustomMadeActivity.class);
							activity.startActivityForResult(intent, 101);
							activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
						}
					}else {
						goBuy();
					}
				}else{
					// 转登陆页面
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
		case R.id.buy_tv:
			
			int	unselected2 = toastNoselectSpec();
			if (unselected2 == 0) {
				if (SpUtils.getBool(activity, "is_login")) {
					if(isMade) {

						if(activity.customMadeBean != null) {
							goBuy();
						}else{
							Intent intent = new Intent();
							intent.setClass(activity, GoodCustomMadeActivity.class);
							activity.startActivityForResult(intent, 101);
							activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
						}
					}else {
						goBuy();
					}
				}else{
					// 转登陆页面
					Intent intent = new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
		case R.id.cancel_iv:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 提示未选择规格
	 * @return
	 */
	public int toastNoselectSpec(){
		// Returns 1 after showing a toast for the first spec whose name has no chosen value,
		// otherwise 0. It relies on namename, which the value click handler sets.
		List<String> nameList = new ArrayList<String>();
		List<String> selectnameList = new ArrayList<String>();
		for (int m = 0; m < mSelectSpecList.size(); m++) {
			selectnameList.add(mSelectSpecList.get(m).getNamename());
		}
		int n = 0;
		for (n = 0; n < mSpecList.size(); n++) {
			nameList.add(mSpecList.get(n).getName());
		}

		int index = 0;
		for (n = 0; n < nameList.size(); n++) {
			if (!selectnameList.contains(nameList.get(n))) {
				AAToast.toastShow(activity,"请选择"+nameList.get(n));
				index ++;
				break;
			}
		}
		return index;
	}

	/**
	 * 加入购物车
	 */
	public void addShopping(){

		// Runs only with a matched SKU and a non-empty count, and refuses counts above the SKU's
		// stock. Type "2" marks a custom order, which reads its extra fields from the activity's
		// customMadeBean; onClick checks that this bean exists before taking this path.
		if(mGoodSkuBean != null){
            String count = et_textnum.getText().toString().trim();
            if(!TextUtils.isEmpty(count)){
                mCount = Integer.parseInt(count);
                if(mGoodSkuBean.getStorage() < mCount){
                    AAToast.toastShow(activity, "库存不足，无法加入购物车");
                }else{
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("goodsId",goodBean.getId());
                        ob.put("skuId", mGoodSkuBean.getId());
                        ob.put("num",mCount);
                        ob.put("type",isMade?"2":"1");
                        if(isMade){
                            ob.put("sample",activity.customMadeBean.isDayang()?"1":"2");
                            ob.put("describe",activity.customMadeBean.getCustom_request());
                            ob.put("logo",activity.customMadeBean.getLogo());
                            ob.put("example",activity.customMadeBean.getExample());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request carries the user token stored under "userToken".
                    Ahttp request = new Ahttp(activity, Contants.SHOPPING_CAR_ADD,ob.toString(), SpUtils.getStr(activity,"userToken"));
                    request.send(new ArequestCallBack<String>(activity,request){

                        @Override
                        public void onSuccess(String responseInfo) {
                            super.onSuccess(responseInfo);
                            // On success the badge count is refreshed before the panel closes.
                            if(!isError){
                                AAToast.toastShow(NewSpecDialog.this.activity,"已加入");
                                NewSpecDialog.this.getShoppingcarCount();
                                NewSpecDialog.this.dismiss();
                            }
                        }
                    });
                }
            }
		}
	}

	/**
	 * 获取购物车数量角标
	 */
	public void getShoppingcarCount(){
		// Clears the activity's noReq flag, then asks the server for the cart count and passes the
		// integer in the response's "data" field to the activity's badge.
		activity.noReq = false;
		JSONObject ob = new JSONObject();
		Ahttp request = new Ahttp(activity, Contants.SHOPPING_CAR_COUNT,ob.toString(), SpUtils.getStr(activity,"userToken"));
		request.send(new ArequestCallBack<String>(activity,request){

			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if(!isError){
					JSONObject ob;
					try {
						ob = new JSONObject(responseInfo);
						NewSpecDialog.this.activity.setShopingcarCount(ob.getInt("data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
	}

	public void goBuy(){

	    // Runs only with a matched SKU and a non-empty count; a count above stock shows a toast
	    // instead of sending the order.
	    if(mGoodSkuBean != null){
		    String count = et_textnum.getText().toString().trim();
            if(!TextUtils.isEmpty(count)){
                mCount = Integer.parseInt(count);
                if(mGoodSkuBean.getStorage() >= mCount){
                    JSONObject ob = new JSONObject();
                    try {
                        ob.put("skuId", mGoodSkuBean.getId());
                        ob.put("num",mCount);
                        ob.put("type",2);
                        // madeType follows the radio choice in isMade; a custom order also needs
                        // the activity's customMadeBean.
                        ob.put("madeType",(isMade && activity.customMadeBean != null)?"2":"1");

                        if(isMade && activity.customMadeBean!=null){
                            ob.put("sample",activity.customMadeBean.isDayang()?"1":"2");
                            ob.put("describe",activity.customMadeBean.getCustom_request());
                            ob.put("logo",activity.customMadeBean.getLogo());
                            ob.put("example",activity.customMadeBean.getExample());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Ahttp request = new Ahttp(activity, Contants.SUBMIT_BUY,ob.toString(), SpUtils.getStr(activity,"userToken"));
                    request.send(new ArequestCallBack<String>(activity,request){

                        @Override
                        public void onSuccess(String responseInfo) {
                            super.onSuccess(responseInfo);
                            if(!isError){
                                // The panel closes on any successful response. A ret of 0 only
                                // shows a toast; any other ret opens the submit screen with the
                                // raw response under "bean" and "from" set to 0.
                                NewSpecDialog.this.dismiss();
                                BaseBean bean = BaseBean.praseJSONObject(responseInfo);
                                if(bean !=null) {
                                    if(bean.getRet() == 0){
                                        AAToast.toastShow(NewSpecDialog.this.activity,"该商品暂无法购买");
                                    }else {
                                        Intent intent = new Intent();
                                        intent.putExtra("bean", responseInfo);
										intent.putExtra("from", 0);
										intent.setClass(NewSpecDialog.this.activity, ShoppingCarSubmitActivity.class);
										NewSpecDialog.this.startActivity(intent);
										NewSpecDialog.this.activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
									}
                                }
                            }
                        }
                    });
                }else {
                    AAToast.toastShow(activity,"库存不足，无法购买");
                }
            }

        }
	}


    private UserBean getUserInfo() {
        // Parses the user stored as JSON under "userInfo"; returns null when nothing is stored.
        UserBean userBean = null;
        if(!TextUtils.isEmpty(SpUtils.getStr(activity, "userInfo"))){
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(activity, "userInfo"),
                    UserBean.class);
        }
        return userBean;
    }

    @Override
    public void onStop() {
        // Hides the keyboard when the dialog stops, so it does not stay open over the detail
        // screen.
        hideSoftKeyboard(getActivity());
        super.onStop();
    }

    protected void hideSoftKeyboard(Activity activity) {
        try{
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Skips the call when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and
            // needs a focused view to get a window token. Any exception is printed and ignored.
            if ((activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)) {
                if (activity.getCurrentFocus()!=null && inputMethodManager != null){
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Sorts the tiers by price, not by quantity. With tier prices 12.5, 10 and 9, the range runs
	 * from 9 to 12.5. With one tier the result is an empty string.
	 */
	private String getPriceArea(GoodSkuBean bean){
		String value = "";
		HashMap<String,String> numPrices = new HashMap<>();
		Gson gson = new Gson();
		Type type = new TypeToken<HashMap<String,String>>(){}.getType();
		numPrices = gson.fromJson(bean.getStepPrice(),type);
		List<Map.Entry<String, String>> infoIds =  new ArrayList<Map.Entry<String, String>>(numPrices.entrySet());
		//对hashmap中的value 进行排序(升序)
		Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
			@Override
			public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
				return Double.valueOf(o1.getValue().toString()).compareTo(Double.valueOf(o2.getValue().toString()));
			}
		});
		if(infoIds.size() > 1){
			value = "(￥" + Tool.priceFormat(Double.valueOf(infoIds.get(0).getValue())) + " ~ ￥" +
					Tool.priceFormat(Double.valueOf(infoIds.get(infoIds.size() -1).getValue()))+")";
		}
		return  value;
	}

}
