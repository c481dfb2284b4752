/*
 * Shows the points rules screen; onCreate only sets the title, and the text comes from the layout.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;

import com.lorrenia.hzy.R;

import org.xutils.view.annotation.ContentView;

/**
 * 积分规则（说明文字在布局中）
 */
@ContentView(R.layout.activity_integral_rule)
public class IntegralRuleActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleBar.setTitle("积分规则");
    }
}
