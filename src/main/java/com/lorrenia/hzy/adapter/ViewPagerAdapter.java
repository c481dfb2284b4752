/*
 * Fragment pager adapter over parallel lists of fragments and titles. The count follows the
 * fragment list, and each page title comes from the same index in the titles list.
 */
package com.lorrenia.hzy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的Fragment分页适配器（配合SmartTabLayout）
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or shorter titles list gives a null title instead of an error. With 3 fragments
        // and 2 titles, the third page has no title.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
