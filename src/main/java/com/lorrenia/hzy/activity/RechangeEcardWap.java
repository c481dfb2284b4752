package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

//充值电子卡详情
@ContentView(R.layout.activity_rechange_ecard_wap)
public class RechangeEcardWap extends BaseFragmentActivity {

	
	@ViewInject(R.id.webview)
	WebView mWebView; 
	private int mFrom;
	private String mUrl;
	@ViewInject(R.id.rechange_tv)
	TextView rechange_tv;
	/**
	 * Card id taken from the "str" extra and sent as cardId.
	 */
	private String mid;
	/**
	 * Set only when a goods link is followed; null before that.
	 */
	private String mskuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mid = getIntent().getStringExtra("str");
		mUrl = getIntent().getStringExtra("myurl");
		getData();
	}

	
	public void initWebView(String url){
		mWebView=(WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);//支持js脚本
		mWebView.getSettings().setBuiltInZoomControls(false);//不显示缩放按钮
		mWebView.getSettings().setSupportZoom(true);//支持页面缩放
		mWebView.getSettings().setSaveFormData(false);
		mWebView.setHorizontalScrollBarEnabled(false);//水平滚动条不显示
		mWebView.setVerticalScrollBarEnabled(false);//垂直滚动条不显示
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Hidden on every navigation and shown again only in the goods branch, so the
				// button stays tied to the current detail page.
				rechange_tv.setVisibility(View.GONE);
				// Same rule as the hardware back key in onKeyDown: step back through history, or
				// finish with RESULT_OK when there is none.
				if("xylw://active?type=back".equals(url)){
			         if (mWebView.canGoBack()) {  
						  mWebView.goBack();
					} else {

						setResult(RESULT_OK);
						//关闭Activity
						animFinish();
					}

				}else if("xylw://active?type=share".equals(url)){//分享

				}else if("xylw://active?type=bill".equals(url)){
					Intent intent = new Intent();
					intent.putExtra("from", 3);
					intent.setClass(myActivity, DetailedActivity.class);
					animStartActivity(intent);

				}else if(url.startsWith("xylw://active?type=goods&goodsId=")){
					// The sku id is everything after the first "skuId=", e.g.
					// "...goodsId=5&skuId=42" gives "42"; without "skuId=", indexOf is -1 and the
					// substring starts at index 5.
					mskuid = url.substring(url.indexOf("skuId=")+6);
					// Detail URL is RECHANGE_ECARD_DETAIL + skuId + ".cs".
					String urlString = Contants.RECHANGE_ECARD_DETAIL+mskuid+".cs";
					mWebView.loadUrl(urlString);
					rechange_tv.setVisibility(View.VISIBLE);
				}

				return true;
            }

		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

	}

	@Event(type = View.OnClickListener.class, value = { R.id.rechange_tv })
	private void getEvent(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.rechange_tv://去充值
			goRechange();
			break;

		default:
			break;
		}
	}

	public void getData() {
		// A missing "myurl" extra makes this HOST followed by "null".
		initWebView(Contants.HOST+mUrl);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed here, so the base class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			rechange_tv.setVisibility(View.GONE);
			if (mWebView.canGoBack()) {  
				mWebView.goBack();
			} else {  
				setResult(RESULT_OK);
				//关闭Activity
				animFinish();
			}  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void goRechange(){
		// Body is {"skuId", "cardId"}; org.json drops a key whose value is null, so skuId is
		// absent until a goods link has set mskuid.
		JSONObject ob = new JSONObject();
		try {
			ob.put("skuId", mskuid);
			ob.put("cardId", mid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Authenticated with the stored "userToken".
		Ahttp ahttp = new Ahttp(myActivity, Contants.RECHANGE_GIFT_SURE, ob.toString(), SpUtils.getStr(myActivity,"userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {

			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				Log.i("RechangeEcardWap","----------返回信息-----------"+responseInfo);
				if (!isError) {
					Intent intent = new Intent();
					// Passes the raw response plus the sku and card ids and the "packageAmount"
					// extra this activity received.
					intent.putExtra("bean", responseInfo);
					intent.putExtra("from", 3);
					intent.putExtra("skuid", mskuid);
					intent.putExtra("ecardid", mid);
					try {
						intent.putExtra("packageAmount", getIntent().getStringExtra("packageAmount"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					intent.setClass(myActivity, ShoppingCarSubmitActivity.class);
					// Request code 1 is the one onActivityResult checks.
					animStartActivityForResult(intent,1);

					Log.i("RechangeEcardWap","------packageAmount-----"+getIntent().getStringExtra("packageAmount")
					+"----skuid--"+mskuid+"----ecardid--"+mid);

				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the submission screen closes this screen; any other result
		// leaves the web page open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
