/*
 * Base fragment for the chat screens: it inflates the subclass's layout and passes the root view
 * to initViews before returning it.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 聊天模块碎片的基类：加载 getContentViewId 的布局后交给 initViews
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View convertView = inflater.inflate(getContentViewId(), container, false);
        initViews(convertView);
        return convertView;
    }

    protected abstract int getContentViewId();

    protected abstract void initViews(View convertView);
}
