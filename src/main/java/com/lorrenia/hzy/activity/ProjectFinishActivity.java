/*
 * Shows a fixed "project finished" screen; the back arrow and the finish text both close it.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.widget.AppTitleBar;

public class ProjectFinishActivity extends BaseFragmentActivity {
    private AppTitleBar mAppTitleBar;
    private TextView mTvFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are looked up by hand, so initView must run after setContentView.
        setContentView(R.layout.activity_projec_finisht);
        initView();
    }

    private void initView() {
        mAppTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        mTvFinish = (TextView) findViewById(R.id.tv_finish);

        // This compiles only because BaseFragmentActivity is a View.OnClickListener. Clicks on the
        // title bar go to that handler, while the back view gets its own listener below.
        mAppTitleBar.setOnClickListener(this);
        mAppTitleBar.setTitle("项目完成");
        mAppTitleBar.getBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
