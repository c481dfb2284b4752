/*
 * Base RecyclerView adapter with one item layout. onCreateViewHolder inflates mLayoutId into a
 * ViewHolder. onBindViewHolder fetches the item at the given position and hands it to the
 * subclass's two-argument onBindViewHolder.
 */
package com.lorrenia.hzy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView通用适配器：数据列表由调用者持有，改动后调用notifyDataSetChanged
 */
public abstract class SimpleAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    private final List<T> mDatas;
    private final int mLayoutId;

    public SimpleAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params, and
        // RecyclerView attaches the view itself.
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes straight into the list held by the caller.
        onBindViewHolder(holder, mDatas.get(position));
    }

    protected abstract void onBindViewHolder(ViewHolder holder, T data);

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mDatas == null ? 0 : mDatas.size();
    }
}
