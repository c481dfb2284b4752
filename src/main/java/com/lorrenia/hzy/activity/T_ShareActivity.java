/*
 * Test screen whose single button opens a share board for a plain text message across five
 * platforms, and the listener below reports each outcome with a toast. Each tap also alternates
 * between a short and a long test toast, using a counter held by this activity. Activity results
 * are forwarded to UMShareAPI so the share flow can handle authorization returns.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.t_activity_share)
public class T_ShareActivity extends BaseFragmentActivity{
    @ViewInject(R.id.btn_share)
    Button btn_share;
    /**
     * Counts taps on this instance: an even count shows a short toast and an odd count a long one,
     * so the first tap (0) is short and the second (1) is long.
     */
    int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Event(type = View.OnClickListener.class,
            value = {R.id.btn_share})
    private void shareContent(View v){
        // The board has its title and indicator hidden and a white background before it opens.
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleVisibility(false);
        config.setIndicatorVisibility(false);
        config.setShareboardBackgroundColor(getResources().getColor(R.color.white));
        new ShareAction(this).withText("hello")
                .setDisplayList( SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,  SHARE_MEDIA.SINA)
                .setCallback(umShareListener).open(config);


        if(count%2 ==0) {
            AAToast.toastShow(this,"测试1");
        }else {
            AAToast.toastShowLong(this,"测试2");
        }
        count++;
    }
    /**
     * Receives share outcomes; onStart does nothing, and each of the other three shows a short
     * toast naming the platform.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(T_ShareActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(T_ShareActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(T_ShareActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is only logged here; the UMShareAPI call below does the actual handling.
        System.out.println(resultCode +"结果代码=======");

        /**
         * 使用SSO授权必须添加如下代码
         */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
