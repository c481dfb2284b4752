/*
 * Collects a feedback report and sends it to the server. One of six radio buttons picks a category
 * text, and two text fields give the content and a contact. Submit posts these as JSON to the
 * feedback endpoint with the stored user token. initView must run in onCreate before any click,
 * because the click handler reads the views it fills in. The category starts at the first
 * category, so a report can be sent without touching the radio buttons; a reply with ret 1 closes
 * the screen, and any other reply only shows its msg.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_feedback)
public class FeedBackActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setTitle("问题反馈");
		initView();
	}
	
	/**
	 * Category text sent as the type field. Only the radio-button cases change it, each mapping
	 * one button to one fixed text.
	 */
	String type = "BUG反馈";
	/**
	 * Sent unchanged with every report as feedbackfrom.
	 */
	String feedbackfrom = "1";
	String content = "";
	String telephone = "";
	
	private RadioButton radiobutton1, radiobutton2, radiobutton3, radiobutton4, radiobutton5, radiobutton6;
	private EditText feedback_content, contanct_type;
	private TextView submit;
	/**
	 * Bound by xUtils to the six radio buttons and Submit. Each radio case clears all six before
	 * checking its own, so only the clicked one stays checked.
	 */
	@Event(value = { R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3, R.id.radiobutton4, R.id.radiobutton5, R.id.radiobutton6, R.id.submit }, type = View.OnClickListener.class)
	private void getEvent(View view) {
		switch (view.getId()) {
		case R.id.radiobutton1:
			setCheckFalse();
			radiobutton1.setChecked(true);
			type = "BUG反馈";
			break;
		case R.id.radiobutton2:
			setCheckFalse();
			radiobutton2.setChecked(true);
			type = "网络连接";
			break;
		case R.id.radiobutton3:
			setCheckFalse();
			radiobutton3.setChecked(true);
			type = "产品建议";
			break;
		case R.id.radiobutton4:
			setCheckFalse();
			radiobutton4.setChecked(true);
			type = "功能建议";
			break;
		case R.id.radiobutton5:
			setCheckFalse();
			radiobutton5.setChecked(true);
			type = "操作建议";
			break;
		case R.id.radiobutton6:
			setCheckFalse();
			radiobutton6.setChecked(true);
			type = "其他问题";
			break;
		case R.id.submit:
			// Both inputs are trimmed, so content made only of spaces counts as empty and blocks
			// the send. The contact may stay empty and is then sent as an empty string.
			content = feedback_content.getText().toString().trim();
			telephone = contanct_type.getText().toString().trim();
			if(TextUtils.isEmpty(type)){
				AAToast.toastShow(FeedBackActivity.this, "请选择问题类别");
				break;
			}
			if(TextUtils.isEmpty(content)){
				AAToast.toastShow(FeedBackActivity.this, "请输入反馈问题");
				break;
			}
			feedback();
			break;
		default:
			break;
		}
	}

	private void setCheckFalse(){
		radiobutton1.setChecked(false);
		radiobutton2.setChecked(false);
		radiobutton3.setChecked(false);
		radiobutton4.setChecked(false);
		radiobutton5.setChecked(false);
		radiobutton6.setChecked(false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen at once; every other key is passed on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		radiobutton1 = (RadioButton) findViewById(R.id.radiobutton1);
		radiobutton2 = (RadioButton) findViewById(R.id.radiobutton2);
		radiobutton3 = (RadioButton) findViewById(R.id.radiobutton3);
		radiobutton4 = (RadioButton) findViewById(R.id.radiobutton4);
		radiobutton5 = (RadioButton) findViewById(R.id.radiobutton5);
		radiobutton6 = (RadioButton) findViewById(R.id.radiobutton6);
		feedback_content = (EditText) findViewById(R.id.feedback_content);
		contanct_type = (EditText) findViewById(R.id.contanct_type);
		
		submit  = (TextView) findViewById(R.id.submit);
	}
	
	/**
	 * Builds the request body from the four fields as they were read at the last Submit. A put
	 * failure is only printed, and the body is still sent.
	 */
	public void feedback(){
		JSONObject ob = new JSONObject();
		try {
			ob.put("type", type);
			ob.put("content",content);
			ob.put("telephone", telephone);
			ob.put("feedbackfrom", feedbackfrom);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Ahttp ahttp = new Ahttp(myActivity, Contants.feedback,ob.toString(), SpUtils.getStr(myActivity, "userToken"));
		ahttp.send(new ArequestCallBack<String>(myActivity,ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				// super.onSuccess runs before isError is read. When isError is false, the reply is
				// parsed for msg and ret; a missing ret reads as 0 and leaves the screen open, and
				// a reply that is not JSON is only printed.
				if (!isError) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo);
						String msg = jsonObject.optString("msg");
						int ret = jsonObject.optInt("ret");
						AAToast.toastShow(FeedBackActivity.this,msg);
						if(ret == 1){
							FeedBackActivity.this.animFinish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinished() {
				super.onFinished();
			}

		});
	}
}
