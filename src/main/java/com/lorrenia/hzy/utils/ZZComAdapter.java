/*
 * Base adapter for list views. Subclasses supply convert; getView gets an AAViewHolder for the row
 * and passes it to convert together with the item. resetData swaps the backing list and refreshes.
 */
package com.lorrenia.hzy.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行加载layoutId，由convert填充
 */
public abstract class ZZComAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected int mLayoutId;
    /**
     * Public and held by reference: resetData stores the caller's list itself, so later changes to
     * that list show only after notifyDataSetChanged.
     */
    public List<T> mDatas = new ArrayList<T>();

    public ZZComAdapter(Context context, int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(AAViewHolder holder, T item);

    /** 换成新的数据（null当作空列表）并刷新 */
    public void resetData(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null, so convert has to cope with a null item.
        return position < mDatas.size() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AAViewHolder holder = AAViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }
}
