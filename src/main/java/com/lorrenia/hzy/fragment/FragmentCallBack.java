/*
 * Single-method callback interface taking a tab index and a style number.
 */
package com.lorrenia.hzy.fragment;

public interface FragmentCallBack {
    /**
     * 切换tab时
     */
    void changeTab(int index, int style);
}
