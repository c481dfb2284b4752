/*
 * Handles WeChat callbacks entirely through Umeng's inherited WXCallbackActivity behavior, adding
 * nothing.
 */
package com.lorrenia.hzy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
