/*
 * In-app web page. With "from" equal to 2 the address comes from "str" and the title bar follows
 * the page title as it arrives. Otherwise the title is fixed, and the address comes from
 * "bundleData" or falls back to the about-us page under HOST. JavaScript and pinch zoom are on.
 * BACK steps back through the page history and closes with the back animation once there is none.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.Contants;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 网页。"from"=2：广告链接，地址在 "str"，标题取网页标题；
 * "from"=1：关于我们，地址在 "bundleData"，未传时打开 HOST 下的关于我们页面
 */
@ContentView(R.layout.activity_wap)
public class WapActivity extends BaseFragmentActivity {

    @ViewInject(R.id.webview)
    WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 2, including the default 0 when the extra is absent, takes the
        // about-us branch.
        final int from = getIntent().getIntExtra("from", 0);
        String url;
        if (from == 2) {
            url = getIntent().getStringExtra("str");
        } else {
            mTitleBar.setTitle("关于我们");
            url = getIntent().getStringExtra("bundleData");
            // isEmpty covers both a missing extra and an empty string.
            if (TextUtils.isEmpty(url)) {
                url = Contants.HOST + "webapp/aboutus.jsp";
            }
        }
        mWebView.getSettings().setJavaScriptEnabled(true);//支持js脚本
        mWebView.getSettings().setSupportZoom(true);//支持页面缩放
        mWebView.getSettings().setBuiltInZoomControls(false);//不显示缩放按钮
        // 页内链接仍在本页打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // For the about-us mode the fixed title is kept and page titles are ignored.
                if (from == 2) {
                    mTitleBar.setTitle(title);
                }
            }
        });
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先后退网页，已在第一页时关闭
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                animFinish();
            }
            // BACK is consumed in both cases. Only other keys reach the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
