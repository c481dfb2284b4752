/*
 * Hosts three child fragments in a ViewPager under a SmartTabLayout. The fragment inflates its own
 * layout, so its @ViewInject fields are filled by BaseFragment.onViewCreated, which must run
 * before initViewPager reads them.
 */
package com.lorrenia.hzy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 首页"定制"标签：案例、他说、讲堂三个子页（宿主为 MainActivity，子页都转换成它）
 */
public class CustomMadeFragment extends BaseFragment {

    @ViewInject(R.id.tab_head_custom_made)
    SmartTabLayout tab_head_custom_made;
    @ViewInject(R.id.viewpager_custom_made)
    ViewPager viewpager_custom_made;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no @ContentView here, so BaseFragment's xUtils inflation is bypassed and
        // injection happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_custom_made_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must stay first: it injects tab_head_custom_made and viewpager_custom_made, which are
        // null until then.
        super.onViewCreated(view, savedInstanceState);
        initViewPager();
    }

    /**
     * 标题与子页按下标对应：0 案例，1 他说，2 讲堂
     */
    private void initViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add("案例");
        titles.add("他说");
        titles.add("讲堂");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new CustomMade_CaseFragment());
        fragments.add(new CustomMade_MadeFragment());
        fragments.add(new DesignMadeFragment());
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // host activity.
        viewpager_custom_made.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), fragments, titles));
        // The tab strip takes its tabs from the pager's adapter, so the adapter must be set first.
        tab_head_custom_made.setViewPager(viewpager_custom_made);
    }
}
