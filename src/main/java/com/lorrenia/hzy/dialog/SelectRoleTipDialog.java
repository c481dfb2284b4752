/*
 * Shows an introduction card for one user role and sends the user on from it. The caller supplies
 * a host activity, a mode ("from") and a role string through setData; mode and role survive
 * recreation through the saved bundle, and the host falls back to getActivity(). initView picks
 * the picture, title and text: "0" and "2" have their own content, and any other value gets the
 * designer content. The button label also depends on the mode. In mode 1 the button posts an event
 * and setRole sends the role to the server, patches the cached "userInfo" JSON, then opens the
 * main screen or asks about verification. In any other mode the button opens EditAuthActivity for
 * a result directly.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.EditAuthActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.SelectRoleActivity;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRoleTipDialog extends DialogFragment implements
		View.OnClickListener {
	private TextView content_tv;
	/**
	 * Starts the follow-on screens and receives their results; the field is not saved, so after
	 * recreation it becomes getActivity().
	 */
	private Activity activity;
	private TextView lever_name;
	
	private Button auth_btn;
	/**
	 * Only the value 1 is checked; any other value takes the direct verification path.
	 */
	private int mFrom;
	private ImageView pop_cancel_tv,lever_iv;
	/**
	 * Compared with equals in initView and setRole, so it must be non-null by the time the dialog
	 * is created.
	 */
	private String role;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// A null role means setData was not called on this instance, so mode and role are read
		// back from the bundle written in onSaveInstanceState.
		if (savedInstanceState != null && role == null) {
			mFrom = savedInstanceState.getInt("from");
			role = savedInstanceState.getString("role");
		}
		if (activity == null) {
			activity = getActivity();
		}
		getActivity().getWindowManager().getDefaultDisplay().getHeight();
			dialog=new Dialog(getActivity(), R.style.MyDialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			// 先去掉dialog的标题（必要代码）
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 显示自定义布局（必要代码）
			dialog.setContentView(R.layout.dialog_select_role);
			//设置点击屏幕外部消失
			dialog.setCanceledOnTouchOutside(true);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();  
		    // Only the width is forced; placement comes from the MyDialog style and the window
		    // defaults.
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;  
		    window.setAttributes(lp);
			initView(dialog.getWindow().getDecorView());
		return dialog;
		
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("from", mFrom);
		outState.putString("role", role);
	}
	
	/**
	 * Must be called before the dialog is shown, because initView reads role and mFrom while the
	 * dialog is being built.
	 */
	public void setData(Activity activity,int from,String role) {
		this.activity = activity;
		this.role=role;
		mFrom=from;
	}
	
	private void initView(View v) {
		pop_cancel_tv =(ImageView) v.findViewById(R.id.pop_cancel_tv);
		pop_cancel_tv.setOnClickListener(this);
		lever_iv=(ImageView) v.findViewById(R.id.lever_iv);
		lever_name=(TextView) v.findViewById(R.id.lever_name);
		content_tv=(TextView) v.findViewById(R.id.content_tv);
		auth_btn=(Button) v.findViewById(R.id.auth_btn);
		auth_btn.setOnClickListener(this);
		if(mFrom==1){
			auth_btn.setText("进入");
		}else{
			auth_btn.setText("马上认证");
		}
		// Role strings map to the content: "0" gives the personal card, "2" the company card, and
		// anything else, for example "1", the designer card.
		if(role.equals("0")){
			lever_iv.setImageResource(R.drawable.default_person);
			lever_name.setText("普通用户");
			content_tv.setText("这是第一个能满足私人定制礼物的平台哦，送恋人、送爸妈、送朋友，每一件心意礼物背后都有你的专属故事。");
		}else if(role.equals("2")){
			lever_iv.setImageResource(R.drawable.default_company);
			lever_name.setText("企业用户");
			content_tv.setText("定制企业专属礼物，传递企业文化信仰，独家招标通道，员工福利通道，客户馈赠专版页面，欢迎强大的你！");
		}else{
			lever_iv.setImageResource(R.drawable.default_designer);
			lever_name.setText("设计师");
			content_tv.setText("这是国内的顶尖设计师平台，汇聚优秀设计院校先锋设计师，筑梦设计，让设计改变未来，欢迎为设计而生的你。");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_cancel_tv:
			dismiss();
			break;
		case R.id.auth_btn:
			// Mode 1 (after sign-up) stores the chosen role through setRole, which then routes on
			// and finishes the host. The "RefreshAuthState" event lets subscribers refresh their
			// auth state.
			if(mFrom==1){
				EventBus.getDefault().post("RefreshAuthState");
				setRole();
			}else{
				// The dialog is dismissed first, and the result for request code 1 goes to the
				// host activity's onActivityResult because the activity, not this fragment, starts
				// the screen.
				dismiss();
				Intent intent=new Intent();
				intent.putExtra("str", role);
				intent.setClass(activity, EditAuthActivity.class);
				activity.startActivityForResult(intent, 1);
				activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
			}
			
			break;
		default:
			break;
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
			if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (activity.getCurrentFocus() != null
						&& inputMethodManager != null)
					inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //隐藏键盘
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the chosen role to the server and, on success, updates local state and decides the
	 * next screen; it relies on activity and role set beforehand.
	 */
	public void setRole() {
		JSONObject ob=new JSONObject();
		try {
			ob.put("role", role);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request body is {"role": role}, posted to Contants.SET_ROLE with the stored
		// "userToken".
		Ahttp httpRequest=new Ahttp(activity, Contants.SET_ROLE, ob.toString(), SpUtils.getStr(activity, "userToken"));
		httpRequest.send(new ArequestCallBack<String>(activity, httpRequest) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				// Continues only when the base callback's isError flag is false after
				// super.onSuccess has handled the response.
				if (!isError) {
					
					// The cached user JSON gets its "role" field replaced and is written back, so
					// later reads of "userInfo" show the new role; an empty cache is left as it
					// is.
					if(!TextUtils.isEmpty(SpUtils.getStr(activity, "userInfo"))){
						JSONObject object=null;
						try {
							object=new JSONObject(SpUtils.getStr(activity, "userInfo"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						try {
							object.put("role", role);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						SpUtils.setStr(activity, "userInfo", object.toString());
					}
					// Dismissed before navigating, because every following branch finishes the
					// host activity.
					dismiss();
					// Role "0" goes straight to MainActivity; any other role first gets a yes/no
					// prompt, and both answers finish the host after launching the next screen.
					if(role.equals("0")){
						Intent intent=new Intent();
						intent.setClass(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.fragment_enter,R.anim.fragment_exit);
						activity.finish();
					
					}else{//询问用户是否进行认证
						final AAMyAlertDialog mad2=new AAMyAlertDialog(activity);
						mad2.setMessage("您是否要进行认证");
						mad2.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mad2.dismiss();
								Intent intent=new Intent();
								intent.putExtra("str", role);
								intent.setClass(activity, EditAuthActivity.class);
								activity.startActivityForResult(intent, 1);
								activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
								activity.finish();
							}
						});
						mad2.setNegativeButton("取消", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mad2.dismiss();
								
								Intent intent=new Intent();
								intent.setClass(activity, MainActivity.class);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.fragment_enter,R.anim.fragment_exit);
								activity.finish();
							}
						});
						mad2.show();
					}
				
				}
			}
		});
	}
	
	
	/**
	 * Parses the cached "userInfo" JSON into a UserBean with Gson, and returns null when nothing
	 * is cached.
	 */
	private UserBean getUserInfo() {
		UserBean userBean=null;
		if(!TextUtils.isEmpty(SpUtils.getStr(activity, "userInfo"))){
			userBean=new UserBean();
			Gson gson=new Gson();
			userBean=gson.fromJson(SpUtils.getStr(activity, "userInfo"), UserBean.class);
		} 
		return userBean;
	}
	

}
