/*
 * Hosts ConcernFansFragment to list the user's follows or followers. onCreate stores the mode, the
 * logged-in user id and the token in static fields that the fragment reads, then sets the title.
 * It adds the fragment only if fl_concern_fans does not already hold one, as after recreation.
 * onPostCreate then asks the fragment to load.
 */
package com.lorrenia.hzy.activity;

import android.os.Bundle;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.fragment.ConcernFansFragment;
import com.lorrenia.hzy.utils.SpUtils;

import org.xutils.view.annotation.ContentView;

/**
 * 我的关注 / 我的粉丝。Intent 的 type 为 "1" 时显示关注，"0" 时显示粉丝；
 * 列表由 ConcernFansFragment 按下面的静态字段请求
 */
@ContentView(R.layout.activity_concern_fans)
public class ConcernFansActivity extends BaseFragmentActivity {

    /** 0 粉丝，1 关注 */
    public static int TYPE;
    public static Integer userId;
    public static String userTk;

    private ConcernFansFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads Intent.getType, not an extra. Any value other than "1", null included, selects
        // followers.
        TYPE = "1".equals(getIntent().getType()) ? 1 : 0;
        userId = Integer.valueOf(SpUtils.getUserInfo(myActivity).getId());
        userTk = SpUtils.getUserToken(myActivity);
        mTitleBar.setTitle(TYPE == 1 ? "我的关注" : "我的粉丝");
        fragment = (ConcernFansFragment) getSupportFragmentManager().findFragmentById(R.id.fl_concern_fans);
        // Reusing the restored fragment keeps a second copy from being stacked in the same
        // container.
        if (fragment == null) {
            fragment = new ConcernFansFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_concern_fans, fragment).commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onStart 之后列表视图已创建，这时加载第一页
        fragment.getData();
    }
}
