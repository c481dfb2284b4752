/*
 * Hosts the conversation list screen: it only supplies its layout to BaseActivity and logs when
 * its views are initialised, loading no data of its own.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.os.Bundle;
import android.util.Log;

import com.lorrenia.hzy.R;

public class ConversationListActivity extends BaseActivity {
    private static String TAG = ConversationListActivity.class.getSimpleName();

    @Override public int getContentViewId() {
	return R.layout.activity_conversationlist;
    }

    @Override public void initViews(Bundle savedInstanceState) {
	Log.i(TAG, "initViews: ConversationListActivity");
    }

    @Override public void loadData(Bundle savedInstanceState) {

    }
}
