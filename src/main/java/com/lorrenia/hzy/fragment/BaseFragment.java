/*
 * Base for fragments hosted by a BaseFragmentActivity. onAttach keeps the host and the screen
 * width. xUtils injects views either while creating the view or just after it. The start and
 * finish helpers run through the host so its transition animations apply. Fragments that inflate
 * their own layout must still call super.onViewCreated to get their @ViewInject fields filled.
 */
package com.lorrenia.hzy.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.BaseFragmentActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

/**
 * 所有Fragment的基类：xUtils注入和宿主页面myActivity
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected BaseFragmentActivity myActivity;
    public boolean noReq;
    protected int mScreenWith;

    @Override
    public void onAttach(Context context) {
        // The cast fails with a ClassCastException unless the host is a BaseFragmentActivity.
        myActivity = (BaseFragmentActivity) context;
        // Screen width in pixels, read once at attach.
        mScreenWith = context.getResources().getDisplayMetrics().widthPixels;
        super.onAttach(context);
    }

    /** 有@ContentView时由xUtils加载布局并注入 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /** 自己加载布局的Fragment在这里注入 */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injects only when onCreateView did not, so an @ContentView fragment is never injected
        // twice.
        if (!hasContentView()) {
            x.view().inject(this, view);
        }
    }

    private boolean hasContentView() {
        // Walks from the concrete class up to BaseFragment, not including it, so an annotation on
        // an intermediate subclass also counts.
        for (Class<?> c = getClass(); c != BaseFragment.class; c = c.getSuperclass()) {
            if (c.getAnnotation(ContentView.class) != null) {
                return true;
            }
        }
        return false;
    }

    /** 子类按id处理点击，先调用super.onClick */
    @Override
    public void onClick(View v) {
    }

    public void animStartActivity(Class<?> cls) {
        myActivity.animStartActivity(cls);
    }

    public void animStartActivity(Intent intent) {
        myActivity.animStartActivity(intent);
    }

    /** 结果回到这个Fragment的onActivityResult */
    public void animStartActivityForResult(Class<?> cls, int requestCode) {
        animStartActivityForResult(new Intent(myActivity, cls), requestCode);
    }

    public void animStartActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // The animation is applied on the host right after the start.
        myActivity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
    }

    public void animFinish() {
        myActivity.animFinish();
    }

    /** 从返回栈中退出当前Fragment */
    public void popSelf() {
        getFragmentManager().popBackStack();
    }
}
