/*
 * Chat home screen. loadData reads the contact list from an asset before initViews runs. initViews
 * wires three tabs: two swap the fragment shown in home_content, and the third opens
 * CreateGroupActivity.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.bean.User;
import com.lorrenia.hzy.rongyun.utils.FileUtil;
import com.lorrenia.hzy.rongyun.utils.JsonUtils;

import java.util.List;

/**
 * 聊天首页：底部三个标签，会话（GroupFragment）、联系人（FriendFragment）、发起群聊
 */
public class HomeActivity extends BaseActivity {

    /** assets 中 user.json 的联系人，FriendFragment 从这里取 */
    public List<User> userList;

    @Override
    public int getContentViewId() {
        return R.layout.rongyun_activity_home;
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
        // If the asset cannot be read, the empty text makes Gson return null, so userList can be
        // null.
        userList = JsonUtils.jsonToList(FileUtil.getTxtString(this, "user.json"), User.class);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTite("聊天");
        CustomeLinearLayout tabs = (CustomeLinearLayout) findViewById(R.id.home_tabs);
        tabs.setOnCustomeClickListener(new CustomeLinearLayout.onCustomelinearClickListener() {
            @Override
            public void ontvactivityClick() {
                showFragment(GroupFragment.getInstance());
            }

            @Override
            public void ontvprintClick() {
                showFragment(FriendFragment.getInstance());
            }

            @Override
            public void ontvmeClick() {
                startActivity(new Intent(getActivity(), CreateGroupActivity.class));
            }
        });
        // On recreation the fragment manager restores the shown fragment itself, so the first tab
        // is added only on a fresh start.
        if (savedInstanceState == null) {
            showFragment(GroupFragment.getInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment home_content held, so only one tab's fragment is shown
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
    }
}
