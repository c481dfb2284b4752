package com.lorrenia.hzy.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;

import java.util.List;

/**
 * 通用列表适配器，带分页页码，没有数据时显示一行空页面（图标、提示和可选按钮）
 */
public abstract class AAComAdapter<T> extends ZZComAdapter<T> {
    /** 下一次请求的页码，从1开始 */
    public int nextpage = 1;
    private boolean showNoData = true;
    private boolean emptyTab;
    private final LinearLayout emptyView;
    private final ImageView emptyIcon;
    private final TextView emptyAlert;
    private Button action;

    public AAComAdapter(Context context, int layoutId) {
        super(context, layoutId);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
        emptyView = new LinearLayout(context);
        emptyView.setOrientation(LinearLayout.VERTICAL);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, Math.round(60 * dp), 0, Math.round(60 * dp));
        emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emptyIcon = new ImageView(context);
        emptyIcon.setVisibility(View.GONE);
        emptyView.addView(emptyIcon);
        emptyAlert = new TextView(context);
        emptyAlert.setText("暂无数据");
        emptyAlert.setTextColor(ContextCompat.getColor(context, R.color.black_ll));
        emptyAlert.setPadding(0, Math.round(12 * dp), 0, Math.round(12 * dp));
        emptyView.addView(emptyAlert);
    }

    public AAComAdapter(Context context, int layoutId, List<T> datas) {
        this(context, layoutId);
        if (datas != null) {
            mDatas = datas;
        }
    }

    /** 追加一页数据 */
    public void addData(List<T> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    private boolean isShowEmpty() {
        return showNoData && mDatas.isEmpty();
    }

    public void setEmptyIcon(int resId) {
        emptyIcon.setImageResource(resId);
        emptyIcon.setVisibility(View.VISIBLE);
    }

    public void setEmptyAlert(String alert) {
        emptyAlert.setText(alert);
    }

    /** 空页面撑满列表的高度（用于整页的列表） */
    public void setEmptyTab() {
        emptyTab = true;
    }

    /** 没有数据时不显示空页面 */
    public void setNotShowNoData() {
        showNoData = false;
        notifyDataSetChanged();
    }

    public void setShowShoppingCartEmpty() {
        emptyAlert.setText("购物车还是空的，去挑几件喜欢的商品吧");
    }

    /** 空页面上的按钮，由调用者设置点击 */
    public Button getAction(String text) {
        if (action == null) {
            action = new Button(mContext);
            emptyView.addView(action, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        action.setText(text);
        return action;
    }

    @Override
    public int getCount() {
        return isShowEmpty() ? 1 : mDatas.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isShowEmpty() ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isShowEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!isShowEmpty()) {
            return super.getView(position, convertView, parent);
        }
        if (emptyView.getParent() instanceof ViewGroup && emptyView.getParent() != parent) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        if (emptyTab && parent != null) {
            emptyView.setMinimumHeight(parent.getHeight());
        }
        return emptyView;
    }
}
