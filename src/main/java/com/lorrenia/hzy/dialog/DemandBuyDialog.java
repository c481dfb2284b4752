/*
 * Shows a full-width purchase sheet at the bottom of the screen for one design work. The caller
 * passes the work's bean through setData before the dialog is shown, onCreateDialog builds the
 * window, and initView fills in the image and price from that bean. The bean survives recreation
 * as Gson JSON stored under "Design_Works_Detail_Bean". The two count buttons edit a quantity held
 * as text in et_textnum. The buy action either opens the login screen or, when the "is_login" flag
 * is set, hands that quantity and the bean JSON to the order screen.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BaseFragmentActivity;
import com.lorrenia.hzy.activity.Demand_Order_Activity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.bean.Design_Works_Detail_Bean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAViewCom;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.utils.XutilsImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandBuyDialog extends DialogFragment implements View.OnClickListener{
	TextView price_tv,one_buy_tv;
	LinearLayout one_buy_ly;
	private XutilsImageLoader loader;
	/**
	 * Starting quantity only; every button handler and goBuy re-read the number from et_textnum
	 * first, so the text field is the real source of the count.
	 */
	private int mCount = 1;// 商品数量;
	private ImageView good_img;
	private ImageView cancel_iv;
	private TextView et_textnum;
	private Button btn_plus,btn_add;
	/**
	 * Filled by setData or restored in onCreateDialog; initView dereferences it, so it must be set
	 * before the dialog is created or setup stops in the catch.
	 */
	Design_Works_Detail_Bean bean;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		try {
			// A null bean with saved state means the system recreated this fragment without a
			// setData call, so the bean comes from the JSON written in onSaveInstanceState.
			if (bean == null && savedInstanceState != null) {
				String json = savedInstanceState.getString("Design_Works_Detail_Bean");
				if (json != null) {
					bean = AACom.getGson().fromJson(json, Design_Works_Detail_Bean.class);
				}
			}
			getActivity().getWindowManager().getDefaultDisplay().getHeight();
			dialog=new Dialog(getActivity(), R.style.BottomDialog);
			// A transparent window background leaves only the custom layout visible.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// 先去掉dialog的标题（必要代码）
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 显示自定义布局（必要代码）
			dialog.setContentView(R.layout.dialog_demand_buy);
			//设置点击屏幕外部消失
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity together with MATCH_PARENT width turns the dialog into a sheet across
            // the screen bottom.
            lp.gravity = Gravity.BOTTOM;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
			window.setAttributes(lp);
			// Views are looked up from the dialog's decor view because the layout was set on the
			// Dialog itself, not inflated in onCreateView.
			initView(dialog.getWindow().getDecorView());
			
		} catch (Exception e) {
			// Errors are only logged, and whatever dialog had been built up to that point is
			// returned.
			e.printStackTrace();
			
		} 
		
		return dialog;
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (bean != null) {
			outState.putString("Design_Works_Detail_Bean", AACom.getGson().toJson(bean));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	/**
	 * Must be called before the dialog is shown; nothing here copies the bean.
	 */
	public void setData(Design_Works_Detail_Bean bean){
		this.bean=bean;
	}
	
	private void initView(View v) {
		try {
			loader = new XutilsImageLoader();
			price_tv=AAViewCom.getTv(v, R.id.price_tv);
			one_buy_tv=AAViewCom.getTv(v, R.id.one_buy_tv);
			one_buy_ly=AAViewCom.getLine(v, R.id.one_buy_ly);
			good_img = AAViewCom.getIv(v, R.id.good_img);
			cancel_iv =AAViewCom.getIv(v, R.id.cancel_iv);
			et_textnum =AAViewCom.getTv(v, R.id.et_textnum);

			btn_plus =AAViewCom.getBtn(v, R.id.btn_plus);
			btn_add = AAViewCom.getBtn(v, R.id.btn_add);

			btn_plus.setOnClickListener(this);
			btn_add.setOnClickListener(this);
			cancel_iv.setOnClickListener(this);
			one_buy_tv.setOnClickListener(this);
			
			if(!TextUtils.isEmpty(bean.getImage())){
				// The image field is a comma-separated list and only its first entry is loaded,
				// prefixed with Contants.IMAGE_HOST; for example, "a.jpg,b.jpg" loads IMAGE_HOST +
				// "a.jpg".
				String[] image=bean.getImage().split(",");
				if(image.length>0){
					loader.displayImage(getActivity(), Contants.IMAGE_HOST+image[0], good_img);
				}
			}
			
		
			price_tv.setText("¥ "+Tool.priceFormat(bean.getDzPrice()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button lowers the count and stops at 1: "3" becomes 2, while "1" stays 1 and the
		// text is left unchanged.
		case R.id.btn_plus:
			// 数量-1
			String count = et_textnum.getText().toString().trim();
			
			if (!TextUtils.isEmpty(count)) {
				mCount = Integer.parseInt(count);
				if (mCount > 1) {
					mCount--;
					et_textnum.setText("" + mCount);
				}
			}
			break;
		case R.id.btn_add:
			// 数量+1
			String addCount = et_textnum.getText().toString().trim();
			if (!TextUtils.isEmpty(addCount)) {
				mCount = Integer.parseInt(addCount);
				// Increments have no upper limit; "5" becomes 6.
				mCount++;
				et_textnum.setText("" + mCount);
			}
			break;
		case R.id.one_buy_tv:
			// The login state comes from the "is_login" boolean in SpUtils; without it, the user
			// is sent to LoginActivity and nothing is bought.
			if(SpUtils.getBool(getActivity(), "is_login")){
				goBuy();
			}else{
				Intent intent=new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
			}
			break;
		case R.id.cancel_iv:
			dismiss();
			break;

		default:
			break;
		}
	}
	
	public void goBuy(){
		// An empty quantity field makes goBuy do nothing.
		String count = et_textnum.getText().toString().trim();
		if (!TextUtils.isEmpty(count)) {
			mCount = Integer.parseInt(count);
			JSONObject ob=new JSONObject();
			try {
				ob.put("num", mCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent intent=new Intent(getActivity(),Demand_Order_Activity.class);
			// The order screen receives the count as int extra "num" and the bean as a JSON
			// string, under the same key used for saved state.
			intent.putExtra("num", mCount);
			intent.putExtra("Design_Works_Detail_Bean", AACom.getGson().toJson(bean));
			((BaseFragmentActivity) getActivity()).animStartActivity(intent);
		}
	}
	
	@Override
	public void onStop() {
		hideSoftKeyboard(getActivity());
		super.onStop();
	}
	
	protected void hideSoftKeyboard(Activity activity) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden only when the window's soft input mode is not already
			// SOFT_INPUT_STATE_HIDDEN and some view holds focus; failures are swallowed.
			if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (activity.getCurrentFocus() != null
						&& inputMethodManager != null)
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
