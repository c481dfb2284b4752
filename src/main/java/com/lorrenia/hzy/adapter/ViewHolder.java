/*
 * RecyclerView holder that caches child views by id in a SparseArray, so a successful lookup runs
 * findViewById only once per holder. setText is a shortcut built on that cache.
 */
package com.lorrenia.hzy.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * SimpleAdapter的ViewHolder，缓存按id找到的控件
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the caller's target type decides, and a mismatch fails with
        // ClassCastException at the call site.
        return (T) view;
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }
}
