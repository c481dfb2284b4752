/*
 * Shows the current user's bid records in a ListView, one page at a time, from
 * ConInterface.MyShopCustomBidList. onViewCreated runs initView and then reqData. Pull-to-refresh
 * sets adapter.nextpage back to 1 and load-more raises it by one; both clear myActivity.noReq and
 * call reqData again. How each row looks and what its clicks send depends on the static
 * PMActivity.MY_STATIS, which is read every time a row is bound or clicked. In status "1", a row
 * also offers a notify-pay action that goes through noticePay.
 */
package com.lorrenia.hzy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.PMActivity;
import com.lorrenia.hzy.activity.PMPublishDetailActivity;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class PM_Fragment_1 extends BaseFragment{

	@ViewInject(R.id.lv_new_demand)
	ListView lv_new_demand;
	/**
	 * Holds the rows and also the paging cursor nextpage. reqData sends nextpage, and onSuccess
	 * compares it with pageTotal.
	 */
	AAComAdapter<Shop_Custom_Order_Bean> adapter;
	@ViewInject(R.id.refresh_new_demand)
	TwinklingRefreshLayout refresh_new_demand;
	/**
	 * Public flag that is set to true after the first response without an error; nothing in this
	 * class resets it.
	 */
	public boolean hadReq=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_pm_1, container,false);
	}
	
	@Override
	public void onViewCreated( View view,  Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// initView has to come first because reqData reads adapter.nextpage, which does not exist
		// until initView creates the adapter.
		initView();
		reqData();
	}

	private void initView() {
		adapter=new AAComAdapter<Shop_Custom_Order_Bean>(myActivity, R.layout.item_mine_project) {
			
			@Override
			public void convert(AAViewHolder holder, final Shop_Custom_Order_Bean mt) {
				//图片
				 ImageView iv_customer_avatar = holder.getImage(R.id.img_product);
			        String path = mt.getAvatar();
			        // A non-empty path that does not start with "http" is treated as relative, so
			        // "a.jpg" becomes Contants.IMAGE_HOST + "a.jpg". An empty or null path loads
			        // the default drawable directly.
			        if (!TextUtils.isEmpty(path)) {
			            Glide.with(myActivity).load(path.startsWith("http") ? mt.getAvatar() : Contants.IMAGE_HOST
			                    + mt.getAvatar()).error(R.drawable.default_grid_img).placeholder(R.drawable.default_grid_img)
			                    .into(iv_customer_avatar);
			        } else {
			            Glide.with(myActivity).load(R.drawable.default_grid_img).into(iv_customer_avatar);
			        }
			        ImageView imageView = (ImageView) holder.getView(R.id.buy_img);
			        // Status "3" shows a fixed tender label with the buy icon. Every other status
			        // shows the row's bond with the dollar icon.
			        if ("3".equals(PMActivity.MY_STATIS)) {
						holder.setText(R.id.caigouzhaobaio, "设计招标");
						imageView.setBackgroundResource(R.drawable.buy_img);
					}else{
						holder.setText(R.id.caigouzhaobaio, "悬赏金：" +mt.getBond());
						imageView.setBackgroundResource(R.drawable.dollor);
					}
					String strRole = mt.getRole();
					// The first character of role picks the label: "0" gives one label, "1"
					// another, and any other value the third.
					holder.setText(R.id.trade, strRole.startsWith("0") ? "普通用户" : strRole.startsWith("1") ? "设计师" : "大客户");
					// When the row has no user name, the logged-in user's phone number from
					// SpUtils is shown instead.
					holder.setText(R.id.name,AACom.isEmpty(mt.getUserName())? SpUtils.getUserInfo(myActivity).getPhone():mt.getUserName());
					// Status "3" shows a fixed completed label. Otherwise the participant count is
					// shown, so getNum() 4 gives "4人参与\t|\t投标".
					holder.setText(R.id.zhaobiao_count, "3".equals(PMActivity.MY_STATIS)? "已完成": mt.getNum()+"人参与" +"\t|\t投标");
					holder.setText(R.id.company, mt.getOrderName());
					holder.setText(R.id.yusuan, "预算："+AAMethod.get2price(mt.getPrice()));
					holder.setText(R.id.gongqi, "工期："+mt.getCircle()+"天");
					holder.setText(R.id.xq_content, "要求："+(mt.getRemark()==null? "":mt.getRemark()));
					TextView look_info = (TextView) holder.getView(R.id.look_info);
					look_info.setVisibility("3".equals(PMActivity.MY_STATIS)? View.GONE:View.VISIBLE );
					look_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(myActivity, PMPublishDetailActivity.class);
							i.putExtra("type", "wdtb");
							// The status extra comes from MY_STATIS at click time: "2" gives "jx",
							// "1" gives "zb", and anything else, including "3", gives "wc".
							i.putExtra("status", "2".equals(PMActivity.MY_STATIS)?"jx":"1".equals(PMActivity.MY_STATIS)?"zb":"wc");
							i.putExtra("id", mt.getId());
							animStartActivity(i);
						}
					});
					TextView notice_pay = (TextView) holder.getView(R.id.notice_pay);
					notice_pay.setVisibility(View.GONE);
					// The notify-pay action is visible only when MY_STATIS is "1". It passes the
					// row's userId, as a string, to noticePay.
					notice_pay.setVisibility("1".equals(PMActivity.MY_STATIS)? View.VISIBLE:View.GONE);
					notice_pay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							noticePay(""+mt.getUserId());
						}
					});
			}
		};
		lv_new_demand.setAdapter(adapter);
		// A whole-row click opens the same detail screen with the same extras as the look_info
		// link. This means rows in status "3", whose link is hidden, can still reach the detail
		// screen.
		lv_new_demand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();
				i.setClass(myActivity, PMPublishDetailActivity.class);
				i.putExtra("type", "wdtb");
				i.putExtra("status", "2".equals(PMActivity.MY_STATIS)?"jx":"1".equals(PMActivity.MY_STATIS)?"zb":"wc");
				i.putExtra("id", adapter.getItem(position).getId());
				animStartActivity(i);
			}
		});
		
		refresh_new_demand.setOnRefreshListener(new RefreshListenerAdapter(){
			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				// The page number is changed before reqData runs, because reqData reads
				// adapter.nextpage when it builds the request body.
				adapter.nextpage++;
				myActivity.noReq=false;
				reqData();
			}
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				adapter.nextpage=1;
				myActivity.noReq=false;
				reqData();
			}
		});
	}

	/**
	 * Posts {"page", "status"} with PMActivity.TK as the fourth Ahttp argument. The response's
	 * pageData object carries the page's results and pageTotal.
	 */
	public void reqData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("page", "" + adapter.nextpage);
			jsonObject.put("status", PMActivity.MY_STATIS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, ConInterface.MyShopCustomBidList, jsonObject.toString(), PMActivity.TK);
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String res) {
				// super.onSuccess must run first, because it fills isError and objectData, which
				// are read below.
				super.onSuccess(res);
				Log.i("PM_Fragment_1","PMActivity.MY_STATIS="+PMActivity.MY_STATIS+"____________我的投标信息"+res);
				if (!isError) {
					hadReq=true;
					try {
						String pageData = objectData.getString("pageData");
						JSONObject json=new JSONObject(pageData);
						int pageTotal = json.getInt("pageTotal");
						List<Shop_Custom_Order_Bean> temp = new Gson().fromJson(json.getString("results"),new TypeToken<ArrayList<Shop_Custom_Order_Bean>>() {}.getType());
						// Page 1 replaces all rows so that a refresh discards the old list; any
						// later page is appended.
						if (adapter.nextpage == 1) {
							adapter.resetData(temp);
						} else
							adapter.addData(temp);
						// Load-more turns off only when nextpage equals pageTotal exactly. For
						// example, with pageTotal 3, pages 1 and 2 leave it on and page 3 turns it
						// off.
						if (adapter.nextpage==pageTotal) {
							refresh_new_demand.setEnableLoadmore(false);
						}else{
							refresh_new_demand.setEnableLoadmore(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFinished() {
				super.onFinished();
				// Both indicators are stopped because the callback cannot tell whether a refresh
				// or a load-more started the request. onFinished also runs after a failed request.
				refresh_new_demand.finishLoadmore();
				refresh_new_demand.finishRefreshing();
			}
		});
	}
	
	/**
	 * Posts {"userId": id} to NOTICE_PAY with an empty fourth argument, then shows the response's
	 * msg field as a toast.
	 */
	private void noticePay(String id) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", id);
			Ahttp ahttp = new Ahttp(myActivity, ConInterface.NOTICE_PAY, jsonObject.toString(), "");
			ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (!isError) {
						try {
							JSONObject j=new JSONObject(res);
							AAToast.toastShow(myActivity,j.getString("msg"));
						} catch (JSONException e) {
						}
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
}
