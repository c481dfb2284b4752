package com.lorrenia.hzy.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrenia.hzy.widget.SwipeListLayout;

/**
 * 通用列表行的ViewHolder，缓存行里按id找到的控件
 */
public class AAViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /** 复用convertView上的holder，没有时加载layoutId */
    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        AAViewHolder holder = convertView == null ? new AAViewHolder(context, parent, layoutId) : (AAViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ImageView getImage(int viewId) {
        return getView(viewId);
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public LinearLayout getLine(int viewId) {
        return getView(viewId);
    }

    public RelativeLayout getRela(int viewId) {
        return getView(viewId);
    }

    public CheckBox getCheckBox(int viewId) {
        return getView(viewId);
    }

    public SwipeListLayout getSwipeListLayout(int viewId) {
        return getView(viewId);
    }

    public void setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setVisiable(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }
}
