/*
 * Shows a full-screen boot ad during a countdown and then opens MainActivity. The ad arrives as a
 * JSON string extra, which Gson turns into a BootAd_Bean; its content path is appended to
 * IMAGE_HOST and loaded into the image. runnableTimer ticks once a second through timeHandler,
 * which updates the countdown text on message 0 and moves on on message 1. Tapping the image
 * forwards the ad to MainActivity, tapping the countdown skips straight there, and both taps stop
 * the timer first.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.BootAd_Bean;
import com.lorrenia.hzy.utils.Contants;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 启动广告页
 */

public class AdsActivity extends BaseFragmentActivity {


    TextView tv_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ads_activity);
        ImageView start_imageview = (ImageView) findViewById(R.id.start_imageview);
        tv_time = (TextView) findViewById(R.id.tv_time);
        String bundleData = getIntent().getStringExtra("BootAd_Bean");
        final BootAd_Bean bootAd_bean = getGson().fromJson(bundleData, BootAd_Bean.class);

        ImageOptions imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).build();

        x.image().bind(start_imageview, Contants.IMAGE_HOST + bootAd_bean.getAdvContent(), imageOptions);

        start_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Cancels the pending tick so the timer cannot start MainActivity a second
                    // time after this tap.
                    timeHandler.removeCallbacks(runnableTimer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(myActivity, MainActivity.class);
                // Only the image tap passes the ad along, as JSON under "bundleData" with an
                // "AdsActivity" flag set to true.
                intent.putExtra("bundleData",getGson().toJson(bootAd_bean));
                intent.putExtra("AdsActivity",true);
                animStartActivity(intent);
                finish();
            }
        });


        timeHandler.post(runnableTimer);
        tv_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    timeHandler.removeCallbacks(runnableTimer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animStartActivity(MainActivity.class);
                finish();
            }
        });
    }

    /**
     * Shared between runnableTimer, which counts it down, and timeHandler, which displays it.
     */
    int sentMsgTime = 6;// 广告的时间

    Runnable runnableTimer = new Runnable() {
        @Override
        public void run() {

            // The message is handled only after this run returns, so it shows the value after the
            // decrement. The first tick shows "5s" and the sixth, five seconds in, shows "0s",
            // then message 1 navigates.
            timeHandler.sendEmptyMessage(0);
            sentMsgTime--;
            if (sentMsgTime <= 0) {
                timeHandler.sendEmptyMessage(1);
            } else {
                timeHandler.postDelayed(runnableTimer, 1000);
            }

        }
    };

    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    tv_time.setText(sentMsgTime + "s\t后跳过");
                    break;
                case 1:
                    animStartActivity(MainActivity.class);
                    finish();

                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks and messages so no navigation fires after the activity has been
        // destroyed.
        timeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
