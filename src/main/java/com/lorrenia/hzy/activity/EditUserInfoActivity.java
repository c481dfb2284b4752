/*
 * Edits one user profile field: name, phone or signature. The field is chosen by the title string
 * passed in as the "bundleData" extra. Tapping the title bar action builds a JSON body with one
 * key after checking the value and posts it. On success it updates the cached user info and token,
 * broadcasts a refresh event and finishes with RESULT_OK.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_edit_user_info)
public class EditUserInfoActivity extends BaseFragmentActivity {
    @ViewInject(R.id.et_content)
    EditText et_content;
    String myTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This title is shown and is also compared against three fixed strings. If it matches none
        // of them, no key is added and an empty JSON object is posted.
        myTitle = getIntent().getStringExtra("bundleData");
        mTitleBar.setTitle(myTitle);
        //设置右上角点击事件
        TextView submitTv = mTitleBar.getAction();
        submitTv.setText("完成");
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();


                // Final so the success callback can write the same text into the cached user.
                final String content = getStrFrEdit(R.id.et_content);

                try {
                    if (myTitle.equals("修改姓名")) {
                        if (TextUtils.isEmpty(content)) {
                            AAToast.toastShow(myActivity, "姓名不能为空");
                            return;
                        }
                        json.put("name", content);
                    }
                    if (myTitle.equals("修改手机号")) {
                        if (TextUtils.isEmpty(content)) {
                            AAToast.toastShow(myActivity, "手机号不能为空");
                            return;
                        }

                        json.put("phone", content);
                    }
                    if (myTitle.equals("修改个性签名")) {
                        if (TextUtils.isEmpty(content)) {
                            AAToast.toastShow(myActivity, "签名不能为空");
                            return;
                        }

                        // The limit counts String length, i.e. UTF-16 chars, so a 101-char
                        // signature is refused.
                        if (content.length() > 100) {
                            AAToast.toastShow(myActivity, "签名100字以内");
                            return;
                        }
                        json.put("signature", content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Ahttp httpRequest = new Ahttp(myActivity, ConInterface.EditUserInfo, json.toString(), SpUtils.getUserToken(myActivity));
                httpRequest.send(new ArequestCallBack<String>(myActivity, httpRequest) {
                    @Override
                    public void onSuccess(String res) {
                        super.onSuccess(res);
                        if (!isError) {

                            // The reply is parsed as a UserBean, and only its token is used.
                            UserBean myuserBean = getGson().fromJson(data, UserBean.class);

                            // The locally cached user is updated with the submitted text, not with
                            // values from the reply.
                            UserBean userBean = SpUtils.getUserInfo(myActivity);

                            try {
                                if (myTitle.equals("修改姓名")) {
                                    userBean.setName(content);
                                }
                                if (myTitle.equals("修改手机号")) {
                                    userBean.setPhone(content);
                                }
                                if (myTitle.equals("修改个性签名")) {
                                    userBean.setSignature(content);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The new token is written both inside the cached user JSON and under
                            // its own "userToken" key, so both copies stay in step.
                            userBean.setUserToken(myuserBean.getUserToken());
                            SpUtils.setStr(myActivity, "userInfo", getGson().toJson(userBean));
                            SpUtils.setStr(myActivity, "userToken", myuserBean.getUserToken());


                            // Posts a plain String event on the default bus; subscribers that take
                            // String events can react to "RefreshAuthState".
                            EventBus.getDefault().post("RefreshAuthState");


                            setResult(RESULT_OK);
                            animFinish();
                        }
                    }
                });


            }
        });
    }

}
