/*
 * Settings screen that lets the signed-in user manage addresses, clear the local cache, check for
 * an update, reach support by phone or an external chat client, open an in-app chat session, leave
 * feedback and log out. Clicks on the listed rows all arrive in one annotated handler, which
 * either opens another screen or runs one of the private helpers here. The network helpers send a
 * request through Ahttp and act inside the ArequestCallBack success callback. Logout clears saved
 * login state through the static loginOut, which any caller with a Context can use. The activity
 * also passes itself as the user info provider when it connects to RongIM.
 */
package com.lorrenia.hzy.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.bean.VersionBean;
import com.lorrenia.hzy.dialog.AAMyAlertDialog;
import com.lorrenia.hzy.rongyun.bean.TokenBean;
import com.lorrenia.hzy.rongyun.utils.JsonUtils;
import com.lorrenia.hzy.rongyun.viewhelper.RongYunHepler;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.AAPath;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.DataCleanManager;
import com.lorrenia.hzy.utils.SpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from the xUtils ContentView annotation and the fields below from ViewInject;
 * onCreate reads them right after super.onCreate, so they must be filled by then.
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseFragmentActivity implements RongIM.UserInfoProvider {

    @ViewInject(R.id.login_exit_btn)
    Button login_exit_btn;
    @ViewInject(R.id.rl_aboutus)
    RelativeLayout rl_aboutus;

    @ViewInject(R.id.rl_clear_cache)
    RelativeLayout rl_clear_cache;//清除缓存
    /**
     * Shows the current cache size, rewritten by refreshDataSize on start and after each clear.
     */
    @ViewInject(R.id.tv_data_size)
    TextView tv_data_size;

    @ViewInject(R.id.rl_hotline)
    RelativeLayout rl_hotline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTitleBar.setTitle("设置");

        refreshDataSize();

        // The label is the version name with a leading V, so a version name of 2.1 shows as V2.1.
        setStrToTv(R.id.tv_current_version, "V" + AAMethod.getVersionName(myActivity));
    }

    /**
     * xUtils binds this method as the click listener for every id listed here; an id added to the
     * switch must also be added to this list, or its case never runs.
     */
    @Event(type = View.OnClickListener.class,
            value = {R.id.rl_qq, R.id.rl_address_manager, R.id.rl_hotline, R.id.rl_check_version, R.id.rl_clear_cache, R
                    .id
                    .rl_aboutus, R.id.feedback, R.id.login_exit_btn, R.id.rl_online_service})
    private void getEvent(View view){
        super.onClick(view);
        switch (view.getId()) {
            case R.id.rl_address_manager://地址管理
                animStartActivity(AddrassManagerActivity.class);
                break;
            case R.id.rl_aboutus://关于我们
                Intent xyintent = new Intent(myActivity, WapActivity.class);
                // The about page is a web page under Contants.HOST, opened in WapActivity with
                // from set to 1.
                xyintent.putExtra("bundleData", Contants.HOST + "webapp/aboutus.jsp");
                xyintent.putExtra("from", 1);
                animStartActivity(xyintent);
                break;
            case R.id.rl_check_version: //检测新版本
                checkVersion();
                break;
            case R.id.rl_clear_cache: //清除本地缓存
                final AAMyAlertDialog mad = new AAMyAlertDialog(myActivity);
                mad.setIvAlert(R.drawable.dialog_delete);
                mad.setMessage("您确定要清理本地缓存吗？");
                mad.setPositiveButton("清除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//确定删除
                        //缓存路径
                        DataCleanManager.cleanCustomCache(AAPath.getRootPath());
                        // The size is recomputed only after the cleanup call returns, so the row
                        // reflects what remains under the root path.
                        refreshDataSize();
                        mad.dismiss();
                    }
                });
                mad.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//取消删除
                        mad.dismiss();
                    }
                });
                mad.show();

                break;
            case R.id.rl_hotline://客服热线
                try {
                    // 用intent启动拨打电话
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getStrFrTv(R.id.arrow_iv2)));
                    // ACTION_DIAL only fills the dialer with the number read from the text of the
                    // arrow_iv2 view, and the user still places the call; any failure, such as no
                    // dialer app, ends in a toast rather than a crash.
                    myActivity.startActivity(intent);
                } catch (Exception e) {
                    toastShow("无法调起通话功能");
                    e.printStackTrace();
                }
                break;
            case R.id.rl_online_service://在线客服
                getRongToken();
                break;
            case R.id.feedback://意见反馈
                animStartActivity(FeedBackActivity.class);
                break;
            case R.id.login_exit_btn://退出当前登录状态
                final AAMyAlertDialog mad2 = new AAMyAlertDialog(myActivity);
                mad2.setIvAlert(R.drawable.dialog_exit);
                mad2.setMessage("您是否退出该账号！");
                mad2.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//确定退出
                        // Saved state is cleared before the broadcast and setResult(1), so the
                        // refresh_shoping_mall receiver and the calling screen both see a
                        // logged-out user.
                        loginOut(myActivity);
                        AAToast.toastShow(myActivity, "退出登录成功");
                        sendBroadcast(new Intent().setAction("refresh_shoping_mall"));
                        setResult(1);// 退出设置

                        mad2.dismiss();
                        animFinish();
                    }
                });
                mad2.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//取消退出
                        mad2.dismiss();
                    }
                });
                mad2.show();

                break;
            case R.id.rl_qq:
                // 1.轮流选择客服QQ号
                String qqGuide;
                // Contants.count is a static counter, so taps alternate between the two numbers:
                // count 0 picks the first and becomes 1, and the next tap picks the second.
                if (Contants.count % 2 == 0) {
                    qqGuide = "10000001";
                } else {
                    qqGuide = "10000002";
                }
                Contants.count++;
                // 2.打开QQ会话
                try {
                    // 输入QQ号
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqGuide;
                    // With no app that handles the mqqwpa scheme, startActivity throws and the
                    // catch shows a prompt to install the chat client.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    toastShow("请安装QQ客户端");
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * @method 设置->获取融云token
     */
    private void getRongToken() {
        // Sends a GET with the saved user's id as a query parameter and their userToken. On
        // success it reads the data field, maps it to TokenBean and connects RongIM with that
        // token, passing this activity as the user info provider. An empty response or a JSON
        // error leaves tokenBean null, and no connection is attempted.
        UserBean userInfo = SpUtils.getUserInfo(this);
        JSONObject jsonObject = new JSONObject();
        Ahttp httpRequest = new Ahttp(myActivity, Contants.getToken + "?userId=" + userInfo
                .getId(), "",userInfo.getUserToken());
        httpRequest.sendGet(new ArequestCallBack<String>(httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                TokenBean tokenBean = null;
                if (!TextUtils.isEmpty(responseInfo)) {
                    try {
                        String data = new JSONObject(responseInfo).getString("data");
                        tokenBean = JsonUtils.jsonToObject(data, TokenBean.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (tokenBean != null) {
                        RongYunHepler.ConnectRongyun(SettingActivity.this, tokenBean.getToken
                                (), SettingActivity.this);
                    }
                }
            }
        });

    }

    /**
     * Resets five saved keys: the login flag to false, user info, token and id to empty strings,
     * and the login time to 0. Exceptions are printed and swallowed, so a failure partway leaves
     * the earlier keys already cleared.
     */
    public static void loginOut(Context context) {
        try {
            SpUtils.setBool(context, "is_login", false);
            SpUtils.setStr(context, "userInfo", "");
            SpUtils.setStr(context, "userToken", "");
            SpUtils.setStr(context, "userId","");
            SpUtils.setLong(context, "login_success_time", (long)0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 刷新缓存大小 */
    private void refreshDataSize() {
        try {
            // Measures the same root path that the clear-cache dialog empties; on an error the
            // previous text stays in place.
            tv_data_size.setText(DataCleanManager.getCacheSize(new File(AAPath.getRootPath())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 检测新版本 */
    private void checkVersion() {
        System.out.println("设置检查版本===============");
        // Unlike the token request, this version request sends no user token.
        Ahttp httpRequest = new Ahttp(myActivity, ConInterface.GetVersion,"",null);
        httpRequest.send(new ArequestCallBack<String>(httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // The inherited aresult and data fields are read only after super.onSuccess. A ret
                // of 0 means no newer version; any other value is treated as an update whose
                // details are in data.
                if (aresult.ret.equals("0")) {
                    SettingActivity.this.toastShow("已是最新版本");
                } else {
                    final VersionBean versionBean = AACom.getGson().fromJson(data, VersionBean.class);
                    try {
                        final AAMyAlertDialog alertDialog = new AAMyAlertDialog(SettingActivity.this.myActivity);
                        alertDialog.setTitle("更新提示");
                        alertDialog.setMessage(versionBean.getRemark());
                        alertDialog.setMustAlert();
                        alertDialog.setPositiveButton("更新", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 开启服务，下载
                                Intent myIntent = new Intent(SettingActivity.this.myActivity, AppUpdateService.class);
                                // The download URL goes to AppUpdateService under the key
                                // updateurl, so the download runs in that service rather than in
                                // this screen.
                                myIntent.putExtra("updateurl", versionBean.getUrl());
                                SettingActivity.this.myActivity.startService(myIntent);

                                AAToast.toastShow(SettingActivity.this.myActivity, "正在下载，请稍后");
                                alertDialog.dismiss();
                            }
                        });
                        // A compulsory update gets the shared keylistener and no ignore button,
                        // which leaves update as the only button shown; otherwise ignore just
                        // dismisses the dialog.
                        if (versionBean.isCompel()) {
                            // 强制更新
                            alertDialog.setOnKeyListener(SettingActivity.this.keylistener);
                        } else {
                            alertDialog.setNegativeButton("忽略", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                        alertDialog.show();
                        // btn_ok is restyled only after show() has put the dialog on screen.
                        alertDialog.btn_ok.setBackgroundResource(R.drawable.shape_rect_yellow_btn_pressed);
                        alertDialog.btn_ok.setTextColor(SettingActivity.this.getResources().getColor(R.color.white));
                    } catch (Exception e) {
                        // Any error while building the dialog is printed, and no dialog appears;
                        // for example, empty data makes Gson return a null versionBean.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public UserInfo getUserInfo(String s) {
        // Returns null for every id, so RongIM gets no user details from this provider.
        return null;
    }
}
