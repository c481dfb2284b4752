/*
 * Shows a single conversation screen whose title comes from the launching Intent's data URI: the
 * title query parameter when it is non-empty, otherwise the targetId parameter.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lorrenia.hzy.R;

public class ConversationActivity extends BaseActivity {

    private static String TAG  = ConversationActivity.class.getSimpleName();

    @Override protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The Intent must carry a data URI, because getData() is dereferenced directly; a query
	// parameter that is absent comes back as null.
	String targetId = getIntent().getData().getQueryParameter("targetId");
	String title = getIntent().getData().getQueryParameter("title");
	// TextUtils.isEmpty treats null and "" alike, so a URI without a title falls back to targetId.
	if(!TextUtils.isEmpty(title))
	    setTite(title);
	else setTite(targetId);
    }

    @Override public int getContentViewId() {
	return R.layout.activity_conversation;
    }

    @Override public void initViews(Bundle savedInstanceState) {
	Log.i(TAG, "initViews: ConversationActivity");
    }

    @Override public void loadData(Bundle savedInstanceState) {

    }
}
