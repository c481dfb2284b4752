/*
 * Base for the chat screens' activities. onCreate sets a theme with an action bar, inflates the
 * subclass's layout, binds its ButterKnife views, and then calls the two abstract hooks in a fixed
 * order. The class also gives subclasses small helpers for the title, the activity reference and
 * toasts.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAToast;

import butterknife.ButterKnife;

/**
 * 聊天模块页面的基类：设置布局、绑定 ButterKnife 视图，先 loadData 再 initViews
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 清单里的 AppTheme 没有标题栏，聊天页要用标题栏显示标题和菜单
        setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        // Binding must follow setContentView, since it looks up views in the content that was just
        // set.
        ButterKnife.bind(this);
        // initViews 要用 loadData 取到的数据
        loadData(savedInstanceState);
        initViews(savedInstanceState);
    }

    protected abstract int getContentViewId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData(Bundle savedInstanceState);

    public void setTite(String title) {
        setTitle(title);
    }

    public Activity getActivity() {
        // Lets code in anonymous inner classes of subclasses reach the activity as a method call.
        return this;
    }

    public void showToast(String msg) {
        AAToast.toastShow(this, msg);
    }
}
