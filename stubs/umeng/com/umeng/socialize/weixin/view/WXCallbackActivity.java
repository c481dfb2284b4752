// Stand-in for Umeng WXCallbackActivity: WeChat sign-in and share are not rebuilt, so there is no
// WeChat answer to hand on and the screen closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
