/*
 * Shows a hub screen that holds no data of its own and only routes the user onward. Once the
 * layout is set, the back arrow finishes this screen and each of three rows starts a different
 * screen: PMPublishActivity, PMActivity or Earning_Manage_Activity. Nothing is stored between
 * taps.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;
import android.view.View;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.widget.AppTitleBar;

/**
 * 设计界面
 */
public class PMDesignerActivity extends BaseFragmentActivity {
    private AppTitleBar appTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initView, because initView looks up the title bar and
        // the three rows by id inside it.
        setContentView(R.layout.activity_pmdesigner);
        initView();
    }

    /**
     * Sets the title-bar back button to close the screen and wires the three entry rows, each opened
     * through animStartActivity.
     */
    private void initView() {
        appTitleBar = (AppTitleBar) findViewById(R.id.app_title_bar);
        appTitleBar.getBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //我发布的
        findViewById(R.id.tv_mine_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(PMPublishActivity.class);
            }
        });
        //我的投标
        findViewById(R.id.tv_mine_bid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(PMActivity.class);
            }
        });
        //收益管理
        findViewById(R.id.tv_mine_earning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(Earning_Manage_Activity.class);
            }
        });
    }
}
