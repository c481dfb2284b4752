/*
 * Shows a bottom dialog in which the user picks one option per spec group of a good, sees the
 * matching SKU's image, stock and price, sets a quantity, and then adds it to the cart or buys it
 * at once. The host GiftDetailActivity supplies the spec groups, the good, a JSON object of SKUs
 * keyed by chosen option ids, an action-row tag and its own earlier selection through setData.
 * setData must run before the dialog is created, because initView reads all of these values. Each
 * complete choice is matched against the SKU keys, and the found SKU, the selection, the spec text
 * and the price are written back onto the activity, so a reopened dialog restores them. Cart and
 * buy requests go through Ahttp with the stored user token.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GiftDetailActivity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.activity.ShoppingCarSubmitActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车对话框
 */
public class SpecDialog extends DialogFragment implements View.OnClickListener {
	/**
	 * btn_plus lowers the quantity by one in onClick, never below 1, and btn_add raises it up to
	 * the stock limit.
	 */
	private Button btn_plus;	//add, plus
	private Button btn_add;
	/**
	 * Holds the quantity text; onClick, addShopping and goBuy parse it with Integer.parseInt and
	 * act only when it is not empty.
	 */
	private TextView et_textnum;
	private GiftDetailActivity activity;
	private LinearLayout spec_ly;
	private ImageView good_img,cancel_iv;
	private TextView price_tv,describ_tv;
	private TextView shopping_add_tv,buy_tv;
	LinearLayout buy_and_addshopping_ly;
	private TextView one_buy_tv;
	TextView no_storage_tv;
	LinearLayout one_buy_ly,no_storage_ly;
	private TextView one_shopping_add_tv;
	LinearLayout one_shopping_add_ly;
    private UserBean mUserBean;
	/**
	 * Spec groups from setData; each entry's getData() gives its options, and a choice is complete
	 * when mSelectSpecList holds one option for every entry.
	 */
	private ArrayList<SpecNameBean> mSpecList=new ArrayList<>();
	private GoodBean goodBean;
	/**
	 * Maps SKU keys made of nameId:optionId pairs joined by ';' to SKU JSON objects; the pair
	 * order in a key need not match the selection order, since equalsList tests whether each part
	 * is contained.
	 */
	private JSONObject goodskuJsonobject;
	/**
	 * The SKU matched by the current full selection, or null until one is found; it sets the stock
	 * limit, the shown price and whether addShopping and goBuy send anything.
	 */
	private GoodSkuBean mGoodSkuBean;
	private XutilsImageLoader loader;
	/**
	 * Picks the action row: 0 shows buy and add-to-cart together, 1 only buy, 2 only add-to-cart,
	 * 3 the no-stock row.
	 */
	private int mTag;
	private ArrayList<SpecContentBean> mSelectSpecList=new ArrayList<>();		//选定的spec
	private HashMap<Integer,SpecContentBean> mSelectSpecMap=new HashMap<>();		//选定的spec
	/**
	 * After setData, this list, mSelectSpecList and activity.selectSpecList are the same object,
	 * so an edit through any one of them is seen by all three.
	 */
	ArrayList<SpecContentBean> mSelectSpecListTemp=new ArrayList<>();
	/**
	 * Quantity; starts at 1 and is read again from et_textnum before each change or request.
	 */
	private int mCount=1;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds the dialog window by hand with a transparent background, full width, pinned to
		// the bottom and closed by a touch outside. initView then looks up the widgets on the
		// decor view, so every view is bound here and not in onCreateView.
		WindowManager m = this.getActivity().getWindowManager();
		int height = m.getDefaultDisplay().getHeight(); // 屏幕高度
		Dialog dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// requestWindowFeature must come before setContentView, or the framework throws an
		// AndroidRuntimeException.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_spec);
		dialog.setCanceledOnTouchOutside(true);
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.gravity=Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		w.setAttributes(lp);
		initView(dialog.getWindow().getDecorView());
		return dialog;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Must be called before the dialog is shown, since onCreateDialog runs initView, which reads
	 * every value set here. The selection and the SKU are taken from the activity, so a reopened
	 * dialog starts from the last choice.
	 */
	public void setData(ArrayList<SpecNameBean> list,GoodBean bean,GiftDetailActivity activity,JSONObject jsonObject,int tag) {
		this.mSpecList=list;
		this.goodBean=bean;
		this.activity=activity;
		this.goodskuJsonobject=jsonObject;
		this.mTag=tag;
		// Both fields get the same list reference, so the click handler's edits through
		// mSelectSpecListTemp also change mSelectSpecList and the activity's list.
		mSelectSpecList=activity.selectSpecList;
		mSelectSpecListTemp=activity.selectSpecList;
		mGoodSkuBean=activity.goodSkuBean;
	}

	

	

	/**
	 * Binds the views, shows the action row for mTag, the first image and the base price, then
	 * inflates one row of option buttons per spec group, each with its click handler. With no spec
	 * groups it shows the single SKU's data and returns early. Otherwise, while no SKU is known,
	 * it shows the total stock and a prompt naming the groups.
	 */
	private void initView(View v) {
        // Reads the stored user JSON; this is null when none is stored.
        mUserBean=getUserInfo();
		loader=new XutilsImageLoader();
		one_buy_tv=AAViewCom.getTv(v, R.id.one_buy_tv);
		one_shopping_add_tv=AAViewCom.getTv(v, R.id.one_shopping_add_tv);
		buy_and_addshopping_ly=AAViewCom.getLine(v, R.id.buy_and_addshopping_ly);
		no_storage_ly=AAViewCom.getLine(v, R.id.no_stage_ly);
		one_buy_ly=AAViewCom.getLine(v, R.id.one_buy_ly);
		one_shopping_add_ly=AAViewCom.getLine(v, R.id.one_shopping_add_ly);
		price_tv=AAViewCom.getTv(v, R.id.price_tv);
		describ_tv=AAViewCom.getTv(v, R.id.describ_tv);
		good_img=AAViewCom.getIv(v, R.id.good_img);
		shopping_add_tv=AAViewCom.getTv(v, R.id.shopping_add_tv);
		buy_tv=AAViewCom.getTv(v, R.id.buy_tv);
		spec_ly=AAViewCom.getLine(v, R.id.spec_ly);
		cancel_iv=AAViewCom.getIv(v, R.id.cancel_iv);
		et_textnum=AAViewCom.getTv(v, R.id.et_textnum);
		btn_plus=AAViewCom.getBtn(v, R.id.btn_plus);
		btn_add=AAViewCom.getBtn(v, R.id.btn_add);
		btn_plus.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		buy_tv.setOnClickListener(this);
		shopping_add_tv.setOnClickListener(this);
		cancel_iv.setOnClickListener(this);
		one_buy_tv.setOnClickListener(this);
		one_shopping_add_tv.setOnClickListener(this);
		// Initial action-row visibility; the SKU code below may switch to the no-stock row and
		// back.
		if(mTag==0){
			buy_and_addshopping_ly.setVisibility(View.VISIBLE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.GONE);
		}else if (mTag==1) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.VISIBLE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.GONE);
		}else if (mTag==2) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.VISIBLE);
			no_storage_ly.setVisibility(View.GONE);
		}else if (mTag==3) {
			buy_and_addshopping_ly.setVisibility(View.GONE);
			one_buy_ly.setVisibility(View.GONE);
			one_shopping_add_ly.setVisibility(View.GONE);
			no_storage_ly.setVisibility(View.VISIBLE);
		}
		//设置第一张商品
		if(!TextUtils.isEmpty(goodBean.getGoodsImage())){
			// Only the first comma-separated image is shown. The length check matters because a
			// value such as "," splits into an empty array.
			String[] image = goodBean.getGoodsImage().split(",");
			if(image.length>0){
			    loader.displayImage(getActivity(), Contants.IMAGE_HOST+image[0], good_img);
			}
		}
		//Set price.
		if(SpUtils.getBool(activity, "is_login")) {
			if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
					price_tv.setText("¥ "+Tool.priceFormat(goodBean.getGoodsPromisePrice()));
                } else {
                price_tv.setText("¥ "+Tool.priceFormat(goodBean.getGoodsPrice()));
            }
		}else{
			price_tv.setText("¥ "+Tool.priceFormat(goodBean.getGoodsPrice()));
		}
		LayoutInflater factory = LayoutInflater.from(activity);
		// Builds the prompt shown under the stock while no SKU is chosen; groups A and B give "请选择
		// A B".
		StringBuilder sb = new StringBuilder();//显示必选项
		sb.append("请选择");
		for(int i=0;i<mSpecList.size();i++){
			sb.append(" "+mSpecList.get(i).getName());
			// 使用specview的xml文件布局
			LinearLayout v1 = (LinearLayout) factory.inflate(R.layout.item_spec_dialog, spec_ly, false);
			TextView name_textview = (TextView) v1.findViewById(R.id.name_textview);	//规格名称
			WrapLayout spect_layout = (WrapLayout) v1.findViewById(R.id.spect_layout);
			name_textview.setText(mSpecList.get(i).getName());	//规格名称						
			final ArrayList<SpecContentBean> specContentList=mSpecList.get(i).getData();
			// The group id and name are captured for the listener, which stamps them onto the
			// option it selects.
			final int nameId=mSpecList.get(i).getId();
			final String namname=mSpecList.get(i).getName();
			// index advances together with m, so in the listener radiobtn[x] is always the button
			// for specContentList.get(x).
			final TextView[] radiobtn=new TextView[specContentList.size()];		
			int index=0;
			for(int m=0;m<specContentList.size();m++){   //循环一个规格中的选项
				LinearLayout v2 = (LinearLayout) factory.inflate(R.layout.item_spec_tv, spect_layout, false);
				radiobtn[index] = (TextView) v2.findViewById(R.id.spec_radiobutton);
				radiobtn[index].setText(specContentList.get(m).getName());	//选项名
				// The option id stored in the tag is how the listener finds which option was
				// tapped.
				radiobtn[index].setTag(specContentList.get(m).getId());	//选项id
				// Restores choices the activity already holds; its goodSkuBean's image, stock and
				// price are shown here once a full choice has found it.
				for(int w=0;w<mSelectSpecList.size();w++){   												//如果该选项是选定的就设置为选定的相应规格
					if(mSelectSpecList.get(w).getId()==specContentList.get(m).getId()){		
						radiobtn[index].setBackgroundResource(R.drawable.spec_check);
						radiobtn[index].setTextColor(ContextCompat.getColor(activity,R.color.white));
						radiobtn[index].setPadding(AAMethod.dip2px(activity, 14),AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));
						if(mGoodSkuBean==null){
							// Without a known SKU only the checked style is restored; continue
							// moves on to the next selected entry.
							continue;
						}
						// This refresh runs once for each selected option found while building the
						// groups, so with two groups it repeats with the same result, which
						// depends only on mGoodSkuBean and the selection.
						loader.displayImage(getActivity(), Contants.IMAGE_HOST+mGoodSkuBean.getGoodsImage(), good_img);
						if(mGoodSkuBean.getStorage()<=0){
							buy_and_addshopping_ly.setVisibility(View.GONE);
						    one_buy_ly.setVisibility(View.GONE);
						    one_shopping_add_ly.setVisibility(View.GONE);
						    no_storage_ly.setVisibility(View.VISIBLE);
						    // Sorting by group id makes the chosen-spec text list the choices in
						    // group order; group ids 5 then 3 are shown as 3 then 5.
						    sortIntMethod(mSelectSpecList);
						    StringBuilder specbuffer=new StringBuilder();
						    for(int r=0;r<mSelectSpecList.size();r++){
								   String temp=mSelectSpecList.get(r).getName();
								   specbuffer.append("\""+temp+"\"  ");
							 }
						    activity.selectSpecList=mSelectSpecList;
							describ_tv.setText("库存0件\n已选"+specbuffer.toString());
							activity.spec_tv.setText(specbuffer.toString());
							 if(SpUtils.getBool(activity, "is_login")) {
									if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
											price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
											activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
										} else {
										price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
											activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
									}
								}else{
									price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
									activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
								}
						}else{
							sortIntMethod(mSelectSpecList);
							   StringBuilder specbuffer=new StringBuilder();
							   for(int r=0;r<mSelectSpecList.size();r++){
								   String temp=mSelectSpecList.get(r).getName();
								   specbuffer.append("\""+temp+"\"  ");
							   }
							   activity.selectSpecList=mSelectSpecList;
								describ_tv.setText("库存"+mGoodSkuBean.getStorage()+"件\n已选"+specbuffer.toString());
								activity.spec_tv.setText(specbuffer.toString());
								 if(SpUtils.getBool(activity, "is_login")) {
										if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
												price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
												activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
											} else {
											price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
												activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
										}
									}else{
										price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
										activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
									}
								 // In stock, the mTag action row comes back in case the no-stock
								 // row was shown; tag 3 has no branch here, so its visibility
								 // stays as set above.
								 if(mTag==0){
										buy_and_addshopping_ly.setVisibility(View.VISIBLE);
										one_buy_ly.setVisibility(View.GONE);
										one_shopping_add_ly.setVisibility(View.GONE);
										no_storage_ly.setVisibility(View.GONE);
									}else if (mTag==1) {
										buy_and_addshopping_ly.setVisibility(View.GONE);
										one_buy_ly.setVisibility(View.VISIBLE);
										one_shopping_add_ly.setVisibility(View.GONE);
										no_storage_ly.setVisibility(View.GONE);
									}else if (mTag==2) {
										buy_and_addshopping_ly.setVisibility(View.GONE);
										one_buy_ly.setVisibility(View.GONE);
										one_shopping_add_ly.setVisibility(View.VISIBLE);
										no_storage_ly.setVisibility(View.GONE);
									}
						}
					}
				}
				spect_layout.addView(v2);
				// Acts like a radio group: the tapped option gets the checked style, every other
				// option in the same group gets the unchecked style, and the selection keeps at
				// most one option per group id.
				radiobtn[index].setOnClickListener(new View.OnClickListener() {	
				
					@Override
					public void onClick(View v) {
						// Unboxes the option id that was stored as the tag when the button was
						// created.
						int tag=(int) v.getTag();
						for(int x=0;x<specContentList.size();x++){
								if(specContentList.get(x).getId()==tag){
								radiobtn[x].setBackgroundResource(R.drawable.spec_check);
								radiobtn[x].setTextColor(ContextCompat.getColor(activity,R.color.white));
								radiobtn[x].setPadding(AAMethod.dip2px(activity, 14),AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));
								// The stamped group id is used to build the SKU key, and the
								// stamped group name lets toastNoselectSpec match by name.
								specContentList.get(x).setNameid(nameId);
								specContentList.get(x).setNamename(namname);
								if(mSelectSpecList.size()==0){
									mSelectSpecListTemp.add(specContentList.get(x));
								}else{
									// Looks for a selected entry of the same group and replaces it
									// in place, so each group keeps one entry. With [3:11, 5:20]
									// selected, tapping 3:12 gives [3:12, 5:20]; tapping 7:30
									// appends it.
									int temp=-1;
									for(int q=0;q<mSelectSpecList.size();q++){
										if(mSelectSpecList.get(q).getNameid()==specContentList.get(x).getNameid()){
											temp=q;
										}
									}
									if(temp>-1){
										mSelectSpecListTemp.set(temp, specContentList.get(x));
									}else{
									    mSelectSpecListTemp.add(specContentList.get(x));
									}
									
								}
								// Keeps the field pointing at the list just edited; after setData
								// both fields already refer to that list.
								mSelectSpecList=mSelectSpecListTemp;

								// Only a choice with an option in every group can name a SKU.
								if(mSelectSpecList.size()==mSpecList.size()){
									 // Builds the nameId:optionId pairs joined by ';'; [3:12,
									 // 5:20] gives "3:12;5:20".
									 StringBuilder sb = new StringBuilder();
									 for(int n=0;n<mSelectSpecList.size();n++){
										 if(n!=0){
											 sb.append(";"+mSelectSpecList.get(n).getNameid()+":"+mSelectSpecList.get(n).getId());
										 }else{
											 sb.append(mSelectSpecList.get(n).getNameid()+":"+mSelectSpecList.get(n).getId());
										 }
									 }
									 // Every key is tested. If several match, each one reruns the
									 // update, and the last one visited stays in mGoodSkuBean and
									 // on the activity.
									 for(Iterator<String> iterator = goodskuJsonobject.keys(); iterator.hasNext();){
							                String key = iterator.next();
							                String[] keyarray=key.split(";");		
							                String[] sbArray = sb.toString().split(";");										
							                ArrayList<String> keylist = new ArrayList<String>(Arrays.asList(keyarray));
							                ArrayList<String> sblist = new ArrayList<String>(Arrays.asList(sbArray));
							                 // The match ignores order, so key "5:20;3:12" matches
							                 // the selection "3:12;5:20".
							                 boolean isequals=equalsList(keylist,sblist);
							                 if(isequals){
							                	 try {
												JSONObject obj = goodskuJsonobject.getJSONObject(key);
												mGoodSkuBean=new GoodSkuBean();
												mGoodSkuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
							                	// Published so a reopened dialog and the activity's
							                	// own views use the same SKU.
							                	activity.goodSkuBean=mGoodSkuBean;
							                	loader.displayImage(getActivity(), Contants.IMAGE_HOST+mGoodSkuBean.getGoodsImage(), good_img);
							                	// Zero or negative stock hides every action row and
							                	// shows the no-stock row, but the choice and the
							                	// price are still shown and stored.
							                	if(mGoodSkuBean.getStorage()<=0){
							                		buy_and_addshopping_ly.setVisibility(View.GONE);
												    one_buy_ly.setVisibility(View.GONE);
												    one_shopping_add_ly.setVisibility(View.GONE);
												    no_storage_ly.setVisibility(View.VISIBLE);
												    sortIntMethod(mSelectSpecList);
												    StringBuilder specbuffer=new StringBuilder();
												    for(int r=0;r<mSelectSpecList.size();r++){
														   String temp=mSelectSpecList.get(r).getName();
														   specbuffer.append("\""+temp+"\"  ");
													 }
												    activity.selectSpecList=mSelectSpecList;
													describ_tv.setText("库存0件\n已选"+specbuffer.toString());
													activity.spec_tv.setText(specbuffer.toString());
													 if(SpUtils.getBool(activity, "is_login")) {
															if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
																	price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
																	activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
																} else {
																price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
																	activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
															}
														}else{
															price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
															activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
														}	
							                	}else{
                                                       sortIntMethod(mSelectSpecList);
												   StringBuilder specbuffer=new StringBuilder();
												   for(int r=0;r<mSelectSpecList.size();r++){
													   String temp=mSelectSpecList.get(r).getName();
													   specbuffer.append("\""+temp+"\"  ");
												   }
												   activity.selectSpecList=mSelectSpecList;
													describ_tv.setText("库存"+mGoodSkuBean.getStorage()+"件\n已选"+specbuffer.toString());
													activity.spec_tv.setText(specbuffer.toString());
													 if(SpUtils.getBool(activity, "is_login")) {
														if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
																
																price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
																activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
															} else {
															price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
																activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
														}
														}else{
															price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
															activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
														}
													 // In stock, the mTag action row comes back in case
													 // an earlier choice showed the no-stock row; tag 3
													 // has no branch, so its visibility is left
													 // unchanged.
													 if(mTag==0){
															buy_and_addshopping_ly.setVisibility(View.VISIBLE);
															one_buy_ly.setVisibility(View.GONE);
															one_shopping_add_ly.setVisibility(View.GONE);
															no_storage_ly.setVisibility(View.GONE);
														}else if (mTag==1) {
															buy_and_addshopping_ly.setVisibility(View.GONE);
															one_buy_ly.setVisibility(View.VISIBLE);
															one_shopping_add_ly.setVisibility(View.GONE);
															no_storage_ly.setVisibility(View.GONE);
														}else if (mTag==2) {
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
							    	 // Every other option in this group goes back to the unchecked
							    	 // style.
							    	 radiobtn[x].setBackgroundResource(R.drawable.spec_nocheck);
							    	 radiobtn[x].setTextColor(ContextCompat.getColor(activity,R.color.black_main));
							    	 radiobtn[x].setPadding(AAMethod.dip2px(activity, 14),AAMethod.dip2px(activity, 5), AAMethod.dip2px(activity, 14), AAMethod.dip2px(activity, 5));
							     }
							}
						} 		
				});
				index++;
			}
			spec_ly.addView(v1);
		}
		//规格为空
		if(mSpecList.size()==0){
			sb.append("");
			// With no spec groups, the first SKU key is taken as the only SKU and the method
			// returns, so the total-stock prompt below is skipped. If the object has no keys,
			// control falls through to that prompt.
			Iterator<String> it = goodskuJsonobject.keys(); 
			if(it.hasNext()){
				String key = it.next();
				try{
					JSONObject obj = goodskuJsonobject.getJSONObject(key);
					mGoodSkuBean=new GoodSkuBean();
					mGoodSkuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
                // Out of stock shows only the no-stock row, leaving the stock text empty and the
                // base price as set above.
                if(mGoodSkuBean.getStorage()<=0){
                	buy_and_addshopping_ly.setVisibility(View.GONE);
				    one_buy_ly.setVisibility(View.GONE);
				    one_shopping_add_ly.setVisibility(View.GONE);
				    no_storage_ly.setVisibility(View.VISIBLE);
                    return;
                } else {
                    describ_tv.setText("库存" + mGoodSkuBean.getStorage()+"件\n");
                    if(SpUtils.getBool(activity, "is_login")) {
				    	if(mUserBean.getRole().equals("2")&&mUserBean.getAuthStatus()==2){
			    			price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
			    			activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPromisePrice()));
				    		} else {
				    		price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
				    			activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
				    	}
				    }else{
				    	price_tv.setText("¥ "+Tool.priceFormat(mGoodSkuBean.getPrice()));
				    	activity.mpriceTv.setText(Tool.priceFormat(mGoodSkuBean.getPrice()));
				    }
                   // With no groups, the SKU's ku_name is shown on the activity in place of a list
                   // of choices.
                   activity.spec_tv.setText(mGoodSkuBean.getKu_name());
				    if(mTag==0){
						buy_and_addshopping_ly.setVisibility(View.VISIBLE);
						one_buy_ly.setVisibility(View.GONE);
						one_shopping_add_ly.setVisibility(View.GONE);
						no_storage_ly.setVisibility(View.GONE);
					}else if (mTag==1) {
						buy_and_addshopping_ly.setVisibility(View.GONE);
						one_buy_ly.setVisibility(View.VISIBLE);
						one_shopping_add_ly.setVisibility(View.GONE);
						no_storage_ly.setVisibility(View.GONE);
					}else if (mTag==2) {
						buy_and_addshopping_ly.setVisibility(View.GONE);
						one_buy_ly.setVisibility(View.GONE);
						one_shopping_add_ly.setVisibility(View.VISIBLE);
						no_storage_ly.setVisibility(View.GONE);
					}
                    return;
                }
				} catch (JSONException e) {
					e.printStackTrace();
					// A bad first entry ends setup without showing any stock.
					return;
				}
			}
		}
		//未选定sku时显示总库存
		if(mGoodSkuBean==null){
			// Reached when there are spec groups or the SKU object is empty; SKU stocks of 4 and 6
			// show 库存10件 followed by the prompt.
			describ_tv.setText("库存"+getSumStorage()+"件\n"+sb.toString());
		}
	}
	
	//验证多规格是否被选择
	public boolean equalsList(ArrayList<String> key, ArrayList<String> sb) {
		// Returns true when every element of key occurs in sb. Extra elements of sb are not
		// checked, and an empty key list gives true because 0 equals 0. With key [3:12, 5:20] and
		// sb [5:20, 3:12], the count reaches 2 of 2, so the result is true.
		boolean result;
		int index=0;
		for(int i=0;i<key.size();i++){
			if(sb.contains(key.get(i))){
				index++;
			}
		}
		result=index==key.size()?true:false;
	
	return result;
	}
	/**
	 * Sorts the list in place by ascending getNameid. Every element must be a SpecContentBean, or
	 * the cast throws ClassCastException. Collections.sort is stable, so entries with equal group
	 * ids keep their relative order.
	 */
	public void sortIntMethod(List i_List){  
		   Collections.sort(i_List,new Comparator(){    
		//实现升序排列  
		  @Override  
		  public int compare(Object i_Obj1, Object i_Obj2) {  
		  
		   SpecContentBean b1 = (SpecContentBean)i_Obj1;    
		   SpecContentBean b2 = (SpecContentBean)i_Obj2;    
		   return b1.getNameid()>b2.getNameid()?1:(b1.getNameid()==b2.getNameid()?0:-1);  
		   }  
		});  
	}  
	
	@Override
	public void onClick(View v) {
		// The four action buttons share one pattern: toastNoselectSpec must return 0, then a
		// logged-in user goes on to goBuy or addShopping, and anyone else is sent to LoginActivity
		// while the dialog stays open.
		Intent intent;
		switch (v.getId()) {
	
		case R.id.buy_tv://立即购买
			int num1=toastNoselectSpec();
			if(num1==0){
				if(SpUtils.getBool(activity, "is_login")) {
						goBuy();
				}else{
					intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition( R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
		// Lowers the quantity by one but never below 1; an empty field is ignored.
		case R.id.btn_plus:
			String count=et_textnum.getText().toString().trim();
			if(!TextUtils.isEmpty(count)){
				mCount=Integer.parseInt(count);
				if(mCount>1){
					mCount--;
					et_textnum.setText(mCount+"");
				}
			}
			break;

		case R.id.cancel_iv:
			this.dismiss();
			break;
		// Raises the count only while it stays below the selected SKU's storage, or below the
		// total storage while no SKU is selected.
		case R.id.btn_add:
			String count1=et_textnum.getText().toString().trim();
			if(!TextUtils.isEmpty(count1)){
				mCount=Integer.parseInt(count1);
				// With storage 3 and a count of 3, the count stays at 3. With no SKU and a total
				// stock of 10, a count of 9 becomes 10.
				if(mCount<(mGoodSkuBean!=null?mGoodSkuBean.getStorage():getSumStorage())){
					mCount++;
					et_textnum.setText(mCount+"");
				}
			}
			break;
		case R.id.one_buy_tv:
			int num3=toastNoselectSpec();
			if(num3==0){
				if(SpUtils.getBool(activity, "is_login")) {
						goBuy();
				}else{
					intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition( R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
		case R.id.one_shopping_add_tv:
			int num2=toastNoselectSpec();
			if(num2==0){
				if(SpUtils.getBool(activity, "is_login")) {
						addShopping();
				}else{
					intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition( R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
		case R.id.shopping_add_tv:
			int num=toastNoselectSpec();
			if(num==0){
				if(SpUtils.getBool(activity, "is_login")) {
						addShopping();
				}else{
					intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition( R.anim.fragment_enter, R.anim.fragment_exit);
				}
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Returns 0 when every group name appears among the selected options' group names; otherwise
	 * it toasts the first missing group and returns 1, and the break allows at most one toast.
	 * Matching is by name, not id, and with no groups the result is 0.
	 */
	public int toastNoselectSpec(){
		 List<String> nameList = new ArrayList<String>();
		 List<String> selectnameList = new ArrayList<String>();
		 for(int m=0;m<mSelectSpecList.size();m++){
			 selectnameList.add(mSelectSpecList.get(m).getNamename());
		 }
		 for(int n=0;n<mSpecList.size();n++){
			 nameList.add(mSpecList.get(n).getName());
		 }
		 int index=0;
		 for(int n=0;n<nameList.size();n++){
			 if(!selectnameList.contains(nameList.get(n))){   
				 AAToast.toastShow(activity, "请选择"+nameList.get(n));
				 index++;
				 break;
			 }
		 }
		return index;
	}
	
	//加入购物车
	public void addShopping(){
		// Sends nothing when there is no SKU, the quantity is empty or the quantity exceeds the
		// SKU's stock. toastNoselectSpec checks only group names, so the SKU may still be unknown
		// at this point.
		if(mGoodSkuBean == null)
			return;
		String count=et_textnum.getText().toString().trim();
		if(TextUtils.isEmpty(count))
            return;
		mCount=Integer.parseInt(count);
		if(mGoodSkuBean.getStorage() < mCount)
            return;
		// A JSONException from put is only logged, and the request is still sent with whatever
		// fields were set.
		JSONObject ob = new JSONObject();
		try {
			ob.put("goodsId",goodBean.getId());
			ob.put("skuId",mGoodSkuBean.getId());
			ob.put("num",mCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp httpRequest = new Ahttp(activity,
				Contants.SHOPPING_CAR_ADD, ob.toString(), SpUtils.getStr(activity,
						"userToken"));
		// On success, as judged by the isError flag from ArequestCallBack, the user is told, the
		// cart count is refreshed and the dialog closes.
		httpRequest.send(new ArequestCallBack<String>(activity,httpRequest) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if(!isError){
					AAToast.toastShow(SpecDialog.this.activity, "已加入");
				    getShoppingcarCount();
				    dismiss();	
				}	
			}
		});
	}
	
	//购物车数量
	public void getShoppingcarCount(){
		// Clears the activity's noReq flag, then posts an empty JSON body to get the cart count.
		activity.noReq=false;
		JSONObject ob = new JSONObject();
		Ahttp httpRequest=new Ahttp(activity,Contants.SHOPPING_CAR_COUNT,ob.toString(),SpUtils.getStr(activity,"userToken"));
		httpRequest.send(new ArequestCallBack<String>(activity, httpRequest){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				if(!isError){
					try {
						JSONObject ob=new JSONObject(result);
						// The count is read from the integer field data of the response and handed
						// to the activity.
						SpecDialog.this.activity.setShopingcarCount(ob.getInt("data"));	
					} catch (JSONException e) {
						e.printStackTrace();
					}
				
				}
			};
		});
	}
	
	//直接购买
	public void goBuy() {
		// Uses the same guards as addShopping. The request carries skuId, num and type 2. On
		// success the dialog closes and ShoppingCarSubmitActivity opens with the raw response as
		// extra bean and 0 as extra from.
		if(mGoodSkuBean == null)
			return;
		String count=et_textnum.getText().toString().trim();
		if(TextUtils.isEmpty(count))
			return;
		mCount=Integer.parseInt(count);
		if(mGoodSkuBean.getStorage()<mCount)
			return;
		JSONObject ob=new JSONObject();
		try {
			ob.put("skuId", mGoodSkuBean.getId());
			ob.put("num", mCount);
			ob.put("type", 2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp httpRequest=new Ahttp(activity, Contants.SUBMIT_BUY,ob.toString(),SpUtils.getStr(activity,"userToken"));
		httpRequest.send(new ArequestCallBack<String>(activity,httpRequest){
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if(!isError){				
					dismiss();
					Intent intent=new Intent();
					intent.putExtra("bean",responseInfo);
					intent.putExtra("from",0);
					intent.setClass(SpecDialog.this.activity, ShoppingCarSubmitActivity.class);
					startActivity(intent);
					SpecDialog.this.activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
				}	
			}
		});
	}
	
	//get total storage.
	public int getSumStorage(){
		// Adds up the storage of every SKU in goodskuJsonobject, parsing each with Gson; entries
		// that are not JSON objects are logged and skipped, and an empty object gives 0.
		int count=0;
		Iterator<String> it = goodskuJsonobject.keys(); 
		while(it.hasNext()){
			String key = it.next();
			try{
				JSONObject obj = goodskuJsonobject.getJSONObject(key);
				GoodSkuBean skuBean = new Gson().fromJson(obj.toString(), GoodSkuBean.class);
			    count+=skuBean.getStorage();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
	
	/**
	 * get userinfo.
	 * @return userBean.
	 */
	private UserBean getUserInfo(){
		// Returns null when no userInfo string is stored; otherwise the stored JSON is parsed with
		// Gson, and the result replaces the placeholder bean.
		UserBean userBean=null;
		if(!TextUtils.isEmpty(SpUtils.getStr(activity, "userInfo"))){
			userBean=new UserBean();
			userBean = new Gson().fromJson(SpUtils.getStr(activity, "userInfo"), UserBean.class);
		}
		return userBean;
	}
	
	@Override
	public void onStop() {
		// Hides the keyboard before the fragment stops, using the host activity's current focus.
		hideSoftKeyboard(getActivity());
		super.onStop();
	}
	
	/**
	 * Hides the keyboard only when the window's soft input mode is not 2, something has focus and
	 * the input method service exists. Any exception is logged and ignored.
	 */
	protected void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
			if ((activity.getWindow().getAttributes().softInputMode != 2) && (activity.getCurrentFocus() != null) && (inputMethodManager != null))
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
