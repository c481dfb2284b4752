/*
 * Second step of creating or editing a custom order request. It shows the order data handed over
 * in the Intent (JSON reqdata, attachment path lists, bond and type label) as read-only fields and
 * attachment rows, then submits it as a multipart request with the logo and attachments. onCreate
 * runs initClick before initData, so the create listener set first is replaced by an update
 * listener when the passed order bean has status 1, 2 or 4. After a successful send the PMActivity
 * event is posted. Type 0 requests then open a PayDialog for the bond (when editing, only at
 * status 1); other cases close the screen together with the earlier step.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.dialog.PayDialog;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.AppManager;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_find_new_demand_add2)
public class Find_New_Demand_Add_2_Activity extends BaseFragmentActivity {
	
	@ViewInject(R.id.line_fj)
	LinearLayout line_fj;
	@ViewInject(R.id.rel_xsj)
	RelativeLayout rel_xsj;
	@ViewInject(R.id.submit_money)
	TextView submit_money;
	
	
	/**
	 * Local paths of attachments picked in the earlier step. initData replaces the list from the
	 * fjPaths extra, and each path is sent as an attach file only if it exists on disk.
	 */
	public List<String> fjPaths = new ArrayList<String>();
	JSONObject jsonObject ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initClick();
		initData();
	}
	
	
	
	/**
	 * Order being edited, parsed from the Shop_Custom_Order_Bean extra. It stays null for a new
	 * request, which skips the update branch.
	 */
	Shop_Custom_Order_Bean bean;
	private void initData() {
		bean = getGson().fromJson(getIntent().getStringExtra("Shop_Custom_Order_Bean"),Shop_Custom_Order_Bean.class);
		if(bean!=null){
			// Status 1, 2 or 4 marks an editable saved order. Its server-side files (httpPaths)
			// get rows without a delete icon, and Submit is rewired to the update call; other
			// statuses keep the create listener.
			if(bean.getStatus().equals("1")||bean.getStatus().equals("2")||bean.getStatus().equals("4")){
				List<String> httpPaths = getGson().fromJson(getIntent().getStringExtra("httpPaths"), new TypeToken<List<String>>() {}.getType());
				for (String path : httpPaths) {
					View view = LayoutInflater.from(myActivity).inflate(R.layout.activity_find_new_demand_add_fj_item, null);
					((TextView)view.findViewById(R.id.tv_fj_name)).setText(new File(path).getName());
					try {
						File myfile = new File(path);
						String fName  =  myfile.getName();
						// The type badge is the upper-cased text after the last dot. report.pdf
						// gives idx 6 and PDF, while a name with no dot (idx -1) or only a leading
						// dot (idx 0) keeps *.
						String prefix="*";
						int idx = fName.lastIndexOf(".");
						if (idx > 0) {
							prefix = fName.substring(idx + 1, fName.length()).toUpperCase();
						}
						((TextView)view.findViewById(R.id.tv_type)).setText(prefix);
					} catch (Exception e) {
						e.printStackTrace();
					}
					((ImageView)view.findViewById(R.id.iv_delete)).setVisibility(View.INVISIBLE);
					
					line_fj.addView(view);
				}
				submit_money.setText("提交修改");
				submit_money.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!SpUtils.getBool(myActivity, "is_login")) {
							animStartActivity(LoginActivity.class);
						}else {
							JSONObject json=null;
							try {
								// The update body is the same reqdata with the order's id added.
								// Unlike the create call, only existing attachment files are added
								// here, with no logo.
								json  = new JSONObject(getIntent().getStringExtra("reqdata"));
								json.put("id", bean.getId());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							Ahttp ahttp = new Ahttp(myActivity, ConInterface.UpdateShopCustomOrder, json.toString(),SpUtils.getUserToken(myActivity));
							ahttp.hasFile();
							for (String path : fjPaths) {
								if(AAMethod.isFileExist(path)){
									ahttp.addFile("attach", path);
								}
							}
							ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
								@Override
								public void onSuccess(String res) {
									super.onSuccess(res);
									if (!isError) {
										// The stored user info is read and saved again under
										// userInfo. The list screen is then told to refresh, and
										// the edit screen is removed.
										UserBean userBean = SpUtils.getUserInfo(myActivity);
										SpUtils.setStr(myActivity, "userInfo", getGson().toJson(userBean));
										EventBus.getDefault().post("PMActivity");
										AppManager.getInstance().killActivity(Find_New_Demand_Edit_Activity.class);
										
										try {
											
											// Only a status 1 order of type 0 goes to payment,
											// using the order's existing payOrderSn and the bond
											// extra. No dismiss listener is set, so this screen
											// stays open behind the dialog; every other case
											// closes it.
											if(bean.getStatus().equals("1") && reqType.equals("0")){
												try {
													toastShow("修改成功");
													JSONObject resJson = new JSONObject(res);
													PayDialog payDialog = new PayDialog();
													payDialog.setOrderType("2");
													payDialog.setData(myActivity, Double.parseDouble(getIntent().getStringExtra("bond")), bean.getPayOrderSn());
													payDialog.show(myActivity.getFragmentManager(), "PayDialog");
												} catch (Exception e) {
													e.printStackTrace();
												}
											}else {
												toastShow("修改成功");
												animFinish();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}
						
					}
				});
			
			}
			
		}
		// Runs for both new and edited orders. Any failure here, such as a missing reqdata key,
		// jumps to the catch and skips the rest of the filling, including the attachment rows.
		try {
			fjPaths = getGson().fromJson(getIntent().getStringExtra("fjPaths"), new TypeToken<List<String>>() {}.getType());
			if(getIntent().getStringExtra("strtype")!=null){
				setStrToTv(R.id.tv_type_choiced, getIntent().getStringExtra("strtype"));
			}
			jsonObject = new JSONObject(getIntent().getStringExtra("reqdata"));
			setStrToEdit(R.id.et_name, jsonObject.getString("name"));
			setStrToEdit(R.id.et_remark, jsonObject.getString("remark"));
			// The request JSON keeps the cycle under the key cricle, shown with a day suffix: 7
			// becomes 7天.
			setStrToEdit(R.id.et_circle, jsonObject.getString("cricle")+"天");
			// reqType is stored here, before any Submit click is possible. Both send callbacks
			// compare it with 0 to choose between payment and closing.
			reqType = jsonObject.getString("type");
			// Type 0 carries a bond, which the bond and total fields show as two-decimal prices.
			// Other types hide the bond row, show no total and relabel the button 提交, which also
			// replaces the edit label set above.
			if(jsonObject.getString("type").equals("0")){
				setStrToEdit(R.id.et_bond, "￥"+AAMethod.get2price(jsonObject.getString("bond")));
				setStrToTv(R.id.tv_sum_price, "￥"+AAMethod.get2price(jsonObject.getString("bond")));
			}else {
				rel_xsj.setVisibility(View.GONE);
				setStrToTv(R.id.tv_sum_price, "");
				submit_money.setText("提交");
			}						
			setStrToEdit(R.id.et_price, "￥"+AAMethod.get2price(jsonObject.getString("price")));
			// The logo status shows whether a photo file exists at the fixed new-demand logo path,
			// the same file the create call uploads.
			if(AAMethod.isFileExist(AAPath.getPathNewDemandLogoPhoto())){
				setStrToTv(R.id.tv_logo, "已上传");
			}else {
				setStrToTv(R.id.tv_logo, "未上传");
			}
			
			for (String path : fjPaths) {
				final View view = LayoutInflater.from(myActivity).inflate(R.layout.activity_find_new_demand_add_fj_item, null);
				((TextView)view.findViewById(R.id.tv_fj_name)).setText(new File(path).getName());
				try {
					File myfile = new File(path);
					String fName  =  myfile.getName();
					String prefix="*";
					int idx = fName.lastIndexOf(".");
					if (idx > 0) {
						prefix = fName.substring(idx + 1, fName.length()).toUpperCase();
					}
					((TextView)view.findViewById(R.id.tv_type)).setText(prefix);
				} catch (Exception e) {
					e.printStackTrace();
				}
				((ImageView)view.findViewById(R.id.iv_delete)).setVisibility(View.INVISIBLE);
				line_fj.addView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private String reqType;
	private void initClick() {
		
		submit_money.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SpUtils.getBool(myActivity, "is_login")) {
					animStartActivity(LoginActivity.class);
				}else {
					// Create path: the reqdata extra is sent as it is, with the logo and each
					// existing attachment added as files.
					Ahttp ahttp = new Ahttp(myActivity, ConInterface.SaveShopCustomOrder, getIntent().getStringExtra("reqdata"),SpUtils.getUserToken(myActivity));
					ahttp.hasFile();
					if(AAMethod.isFileExist(AAPath.getPathNewDemandLogoPhoto())){
						ahttp.addFile("logo",AAPath.getPathNewDemandLogoPhoto());						
					}
					for (String path : fjPaths) {
						if(AAMethod.isFileExist(path)){
							ahttp.addFile("attach",path);						
						}
					}
					ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
						@Override
						public void onSuccess(String res) {
							super.onSuccess(res);
							if (!isError) {
								EventBus.getDefault().post("PMActivity");
								try {
									toastShow("提交成功");
									// For type 0, the reply's data field is the new order number,
									// which is passed to PayDialog with the bond. Dismissing the
									// dialog then closes this screen and the first step; other
									// types close both at once.
									if(reqType.equals("0")){
										String ordersn = new JSONObject(res).getString("data");
										PayDialog payDialog = new PayDialog();
										payDialog.setOrderType("2");
										payDialog.setData(myActivity, Double.parseDouble(getIntent().getStringExtra("bond")), ordersn);
										payDialog.addMyDismiss(new PayDialog.OnMyDismiss() {
											@Override
											public void toDismiss() {
												animFinish();
												AppManager.getInstance().killActivity(Find_New_Demand_Add_Activity.class);
											}
										});
										payDialog.show(myActivity.getFragmentManager(), "PayDialog");
									}else {
										AppManager.getInstance().killActivity(Find_New_Demand_Add_Activity.class);
										animFinish();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
				
			}
		});
	}
}
