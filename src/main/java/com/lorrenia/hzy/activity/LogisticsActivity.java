/*
 * Shows the shipping details of one order, received as an Order_Detail_Bean under the "bean"
 * extra, then asks the tracking service for its state and trace entries. onCreate fills the header
 * from the bean, loads the first goods image with Glide, builds the list adapter and calls
 * getHttpData. getHttpData sends a GET with the express code and shipping code and maps the
 * numeric state to a label. It then replaces mList and resets the adapter, whose convert reads
 * rows from mList by position.
 */
package com.lorrenia.hzy.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.LogisticBean;
import com.lorrenia.hzy.bean.Order_Detail_Bean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.widget.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 物流信息
 */
@ContentView(R.layout.activity_logistics)
public class LogisticsActivity extends BaseFragmentActivity {
	@ViewInject(R.id.code_textView)
	TextView logisticsCode;
	@ViewInject(R.id.name_textView)
	TextView logisticsName;
	@ViewInject(R.id.phone_textView)
	TextView logisticsPhone;
	@ViewInject(R.id.tv_logistics_state)
	TextView logisticsState;
    @ViewInject(R.id.tv_info_source)
    TextView tv_info_source;
	@ViewInject(R.id.goods_img)
	ImageView img;
	@ViewInject(R.id.goods_num)
	TextView textView;
	@ViewInject(R.id.listview)
	MyListView mListView;
	@ViewInject(R.id.goods_num)
	TextView goods_num;
	private AAComAdapter<LogisticBean> adapter;
	/**
	 * Raw state string from the last response, kept after the label is shown.
	 */
	private String state;// 物流状态
	/**
	 * Shared between getHttpData, which replaces it, and the adapter's convert, which reads rows
	 * from it by position.
	 */
	private ArrayList<LogisticBean> mList =new ArrayList<>();
    private String mtype,mid;//物流类型，运单编号
    private Order_Detail_Bean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("物流信息");
        // Requires the "bean" extra and at least one goods entry, since get(0) is read below for
        // the image.
        order = (Order_Detail_Bean) getIntent().getSerializableExtra("bean");
        mtype = order.getExpress_code();
        mid = order.getShipping_code();
        logisticsCode.setText("承运公司：" + order.getExpress_name());
        logisticsName.setText("运单编号：" + mid);
        logisticsPhone.setText(getSpan("官方电话：", order.getExpress_phone(), R.color.blueA200));
        goods_num.setText(order.getGoods().size() + "件商品");

        String value = "<font color:#3e3e3e ></font>本数据</font><font color=#448AFF>快递100</font><font color=#3e3e3e>提供</font>";
        Spanned text=null;
        // API 24 and up use the flagged fromHtml; older versions only have the single-argument
        // form.
        if(android.os.Build.VERSION.SDK_INT >= 24){
            text = Html.fromHtml(value,Html.FROM_HTML_MODE_LEGACY);
        }else{
            text = Html.fromHtml(value);
        }
        tv_info_source.setText(text);

        // An image URL that already starts with "http" is used as is; otherwise it is appended to
        // IMAGE_HOST, so "/a.jpg" becomes IMAGE_HOST + "/a.jpg". An empty URL leaves the view
        // unchanged.
        String imageUrl = order.getGoods().get(0).getGoods_image();
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(this)
                    .load(imageUrl.startsWith("http") ? imageUrl : Contants.IMAGE_HOST + imageUrl)
                    .error(R.drawable.default_grid_img).placeholder(R.drawable.default_grid_img).into(img);
        }

        // 列表信息
		adapter = new AAComAdapter<LogisticBean>(myActivity,
				R.layout.item_logistics) {
			@Override
			public void convert(AAViewHolder holder, LogisticBean item) {
				// The row is read from mList at the holder's position rather than from item. Both
				// branches set colors and the tag background so that a reused row does not keep
				// the first row's green look.
				int position = holder.getPosition();
				TextView t1 = holder.getTextView(R.id.content_textView);
				LogisticBean s = mList.get(position);
				TextView t2 = holder.getTextView(R.id.time_textView);
				t1.setText(s.getContext());
				t2.setText(s.getTime());
				ImageView iv = holder.getImage(R.id.tag_imageview1);
				if (position == 0) {
					t1.setTextColor(ContextCompat.getColor(myActivity,R.color.green_wl));
					t2.setTextColor(ContextCompat.getColor(myActivity,R.color.green_wl));
					iv.setBackgroundResource(R.drawable.logistic_visible);
				} else {
					iv.setBackgroundResource(R.drawable.logistic_gone);
					t1.setTextColor(ContextCompat.getColor(myActivity,R.color.gray_wl));
					t2.setTextColor(ContextCompat.getColor(myActivity,R.color.gray_wl));
				}
			}
		};
		mListView.setAdapter(adapter);
		getHttpData();
	}

	@Event(value = R.id.top_back_iv, type = OnClickListener.class)
	private void getEvent(View view) {
		super.onClick(view);
		switch (view.getId()) {
		// 返回按钮
		case R.id.top_back_iv:
			animFinish();
			break;
		}
	}

	// 查询物流信息

	public void getHttpData() {
        // The query is appended as type=<express code>&postid=<shipping code> to QUERY_LOGISTIC.
        Ahttp ahttp = new Ahttp(myActivity, Contants.QUERY_LOGISTIC + "type=" + mtype + "&postid=" + mid, "", "");
		ahttp.sendGet(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
                Log.i("LogisticsActivity", "物流信息" + responseInfo);
				if (!isError) {
					try {
						JSONObject json = new JSONObject(responseInfo);
						state = json.getString("state");

						String stateStr;
						// Codes "0" to "5" each get their own label, and any other value, "6"
						// included, shows 退回; for example, "3" shows 签收.
						if ("0".equals(state)) {
							stateStr = "在途";
						} else if ("1".equals(state)) {
							stateStr = "揽件";
						} else if ("2".equals(state)) {
							stateStr = "疑难";
						} else if ("3".equals(state)) {
							stateStr = "签收";
						} else if ("4".equals(state)) {
							stateStr = "退签";
						} else if ("5".equals(state)) {
							stateStr = "派件";
						} else {
							stateStr = "退回";
						}
						logisticsState.setText(getSpan("物流状态：", stateStr,
								R.color.green_wl));
                        String msg = json.getString("message");
                        mList = new ArrayList<LogisticBean>();
                        // data comes back as a string holding a JSON array, and each element is
                        // mapped to a LogisticBean with Gson in response order.
                        JSONArray jsonArray = new JSONArray(json.getString("data"));
                        for(int i = 0; i < jsonArray.length(); i ++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LogisticBean b = new Gson().fromJson(jsonObject.toString(), LogisticBean.class);
                            mList.add(b);
                        }
						// 更新列表
						adapter.resetData(mList);

						// Reached only when every step above succeeds; any JSON or parse exception
						// jumps to the catch and skips it.
						ahttp.loadingDialog.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 第二段文字着色
	private SpannableString getSpan(String str, String str1, int color) {
		// Only the second part is colored, from str.length() to the end. For "官方电话：" that is index
		// 5 onward, with INCLUSIVE_INCLUSIVE bounds.
		SpannableString ss = new SpannableString(str + str1);
		ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(myActivity, color)),
				str.length(), (str + str1).length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return ss;
	}


}
