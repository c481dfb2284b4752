/*
 * Shows the activity_explain_made layout through the base activity's setup, adding no behaviour of
 * its own.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;

import com.lorrenia.hzy.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_explain_made)
public class Explain_Made_Activity extends BaseFragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
