/*
 * Shows the user's points balance. onCreate sets the title and requests the balance, and the reply
 * is written back into the cached userInfo JSON. It is then shown as the number followed by a
 * two-character unit, with the number in red. Three tappable views open other screens.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_welfare)
public class WelfareActivity extends BaseFragmentActivity {

    @ViewInject(R.id.iv)
    ImageView iv;
    @ViewInject(R.id.ly)
    LinearLayout ly;
    @ViewInject(R.id.point_tv)
    TextView point_tv;
    @ViewInject(R.id.rl_coupon)
    RelativeLayout rl_coupon;
    @ViewInject(R.id.rl_electronics)
    RelativeLayout rl_electronics;
    @ViewInject(R.id.rl_point_recoder)
    RelativeLayout rl_point_recoder;

    private TextView jfTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.setTitle("我的积分");
        // Found by id here instead of through @ViewInject.
        jfTv = (TextView) findViewById(R.id.tv_jf_num);

        getHttpData();
    }

    @Event(value = {R.id.rl_coupon, R.id.point_tv, R.id.rl_electronics}, type = View.OnClickListener.class)
    private void getEvent(View view) {
        // Passes the click to the base class before dispatching, so the base handling runs for
        // each of these views.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_coupon:
                animStartActivity(MineIntegralActivity.class);
                break;
            case R.id.rl_electronics:
                animStartActivity(IntegralRuleActivity.class);
                break;
            case R.id.point_tv:
                Intent intent = new Intent(myActivity, DetailedActivity.class);
                // Unlike the other two rows, this one opens its screen through an intent that
                // passes from = 2.
                intent.putExtra("from", 2);
                animStartActivity(intent);
                break;
            default:

                break;
        }
    }

    public void getHttpData() {

        // The request body is an empty JSON object, so only the stored token is sent with it.
        JSONObject ob = new JSONObject();
        Ahttp ahttp = new Ahttp(myActivity, Contants.MY_POINTS, ob.toString(), SpUtils.getStr(myActivity, "userToken"));
        ahttp.send(
                new ArequestCallBack<String>(myActivity, ahttp) {
                    public void onSuccess(String responseInfo) {
                        super.onSuccess(responseInfo);
                        if (isError == false) {
                            try {
                                // getInt throws JSONException if data is missing or not a number;
                                // the catch below handles it, and the text stays unchanged.
                                int point = new JSONObject(responseInfo).getInt("data");
                                // Points are stored and shown only when a userInfo JSON is already
                                // cached; without one, the balance is fetched but not displayed.
                                if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
                                    JSONObject object = new JSONObject(SpUtils.getStr(myActivity, "userInfo"));
                                    // Adds or overwrites points so other code reading the cached
                                    // userInfo sees the new balance.
                                    object.put("points", point);
                                    SpUtils.setStr(myActivity, "userInfo", object.toString());
                                    String pointString = point + "积分";
                                    SpannableString pointSpan = new SpannableString(pointString);
                                    // The red span covers all but the last two characters. For 150
                                    // the text is 150积分, which has length 5, so characters 0 to 3
                                    // are red: exactly the digits.
                                    pointSpan.setSpan(new ForegroundColorSpan(getResources()
                                            .getColor(R.color.red)), 0, pointString.length() - 2, 
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    jfTv.setText(pointSpan);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    public void onFinished() {
                        super.onFinished();

                    }

                });
    }

	/**
	 * Parses the cached userInfo into a UserBean, or returns null when nothing is cached.
	 */
	private UserBean getUserInfo() {
		UserBean userBean = null;
		if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
			userBean = new Gson().fromJson(
					SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
		}
		return userBean;
	}
}
