/*
 * Splash screen that shows an animated image, starts AppCatchService to load home data, and asks
 * the server for a boot ad while a delayed runnable waits. After 3 seconds the runnable picks the
 * next screen. A saved App_Version that differs from the running version leads to the navigation
 * screen. Otherwise ads_getLevel decides between the ad screen and the main screen, and checkAds
 * sets that value from its network and image-cache callbacks. Back and onDestroy remove the
 * pending runnable, so no screen opens after the splash is gone.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.BootAd_Bean;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.ConInterface;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 启动页 开屏页
 *
 */

@ContentView(R.layout.activity_start)
public class StartActivity extends BaseFragmentActivity {

    /**
     * This static handler is used only to post and cancel mStart.
     */
    private static Handler handler = new Handler() {

    };
    @ViewInject(R.id.iv_start)
    ImageView iv_start;
    @ViewInject(R.id.iv_bg)
    ImageView iv_bg;
    /**
     * Set in onCreate and read by onDestroy and onKeyDown to cancel a pending run.
     */
    Runnable mStart = null;// 启动页延时运行任务

    //是否加载广告页面
    private String ads_getLevel = "";//""1展示 开屏页 ；2展示 广告页
    /**
     * Ad data from checkAds, passed to AdsActivity as a JSON string.
     */
    private BootAd_Bean bootAd_bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //导入gif
        // 创建定义显示图像的配置
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setCrop(false)
                .setSize(AAMethod.getScreenWidth(myActivity), AAMethod.getScreenHeight(myActivity))
                .setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP)
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setIgnoreGif(false).build();
        // Loads the gif from assets at screen size; setIgnoreGif(false) keeps it animated.
        x.image().bind(iv_start, "assets://start_iv.gif", imageOptions);

        //初始化  首页数据
        Intent serviceInt = new Intent(this, AppCatchService.class);
        serviceInt.putExtra("initMainData", "initMainData");//首页数据
        startService(serviceInt);
        checkAds();
        mStart = new Runnable() {
            @Override
            public void run() {
                // This check runs first, so a version mismatch always goes to NavigationActivity
                // before any ad is considered.
                if (!AAMethod.getVersionName(myActivity).equals(SpUtils.getStr(myActivity, "App_Version")))
                {
                    Intent intent = new Intent();
                    intent.setClass(StartActivity.this, NavigationActivity.class);
                    startActivity(intent);
                    finish();
                }else if(ads_getLevel != null&&!TextUtils.isEmpty(ads_getLevel)){
                    if (ads_getLevel.equals("1")){
                        // For level 1 the runnable reschedules itself 4 seconds later and sets the
                        // level to null. Unless a cache hit sets it to 2 in the meantime, the next
                        // run falls through to MainActivity, about 7 seconds after start.
                        handler.removeCallbacks(mStart);
                        handler.postDelayed(mStart,4000);
                        ads_getLevel = null;
                    }else if(ads_getLevel.equals("2")){
                        try {
                            handler.removeCallbacks(mStart);
                            Intent intent = new Intent();
                            intent.setClass(StartActivity.this, AdsActivity.class);
                            intent.putExtra("BootAd_Bean",getGson().toJson(bootAd_bean));
                            startActivity(intent);
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                    }
                }else {
                    Intent intent = new Intent();
                    intent.setClass(StartActivity.this, com.lorrenia.hzy.activity.MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // The timer starts after checkAds is sent; if the ad response has not arrived within 3
        // seconds, the level is still empty and the main screen opens.
        handler.postDelayed(mStart, 3000);


    }

    @Override
    protected void onDestroy() {
        // The run is cancelled before the image views are cleared, so it cannot fire against a
        // closing screen.
        handler.removeCallbacks(mStart);
        try {
            iv_start.setBackgroundResource(0);
            iv_start.setImageResource(0);
            iv_start = null;
            iv_bg.setImageResource(0);
            iv_bg = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    // //////////////////////////////////////////////////////////////
    // /////////////////事件/////////////////////////////////////////
    // //////////////////////////////////////////////////////////////

    @Event(type = View.OnClickListener.class,
            value = {R.id.rl_aboutus})
    private void getEvent(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_aboutus://关于我们
                Intent xyintent = new Intent(myActivity, WapActivity.class);
                xyintent.putExtra("from", 1);
                animStartActivity(xyintent);
                break;
        }
    }

    /**
     * 监听按键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回按钮
            // Removing the run before finishing keeps any later screen from launching after back
            // is pressed.
            handler.removeCallbacks(mStart);// 停掉Runnable
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * @method 开屏是否有广告页面
     */
    private void checkAds(){
        Ahttp request = new Ahttp( ConInterface.BootAd,"");
        request.send(new ArequestCallBack<String>(request) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                //请求成功

                if(!aresult.ret.equals("0")) {
                    // A ret other than 0 with non-null data counts as an ad. The level becomes 1
                    // before the image load, so that a cache hit can raise it to 2.
                    if(data != null){//以防data为空，导致报错
                        ads_getLevel = "1";//得到一个广告，“1”
                        bootAd_bean = AACom.getGson().fromJson(data, BootAd_Bean.class);
                        //广告图片从缓存加载时，变为2
                        x.image().loadFile(Contants.IMAGE_HOST+bootAd_bean.getAdvContent(), new ImageOptions.Builder().build(), new Callback.CacheCallback<File>() {


                            @Override
                            public void onSuccess(File result) {

                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {

                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {

                            }

                            @Override
                            public void onFinished() {

                            }

                            @Override
                            public boolean onCache(File result) {
                                // Only the cache path raises the level, so a fresh download
                                // through onSuccess leaves it at 1; returning true accepts the
                                // cached file.
                                ads_getLevel = "2";//加载成功，变为“2”
                                return true;
                            }
                        });

                    }

                }

            }
        });
    }
}
