// Stand-in for lcodecore TwinklingRefreshLayout 1.0.5: shows its child; dragging the child down past
// its top calls onRefresh, dragging it up past its bottom calls onLoadMore, until finish* is called.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;

/**
 * Tracks a vertical drag from the down point: past the touch slop, against a child that cannot
 * scroll further that way, the child follows at half the distance unless over-scroll is off. A
 * release at least 60dp away sets the refreshing or loading flag, shows the header only for a
 * refresh and calls the listener. Drags are then ignored until finishRefreshing or finishLoadmore
 * clears that flag. Unlike the library, no footer view is shown while loading more.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int trigger;
    private RefreshListenerAdapter listener;
    private IHeaderView header;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean refreshing;
    private boolean loading;
    private float downY;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = DensityUtil.dp2px(context, 60);
    }

    public void setHeaderView(IHeaderView headerView) {
        if (header != null) removeView(header.getView());
        header = headerView;
        View v = headerView.getView();
        v.setVisibility(refreshing ? VISIBLE : GONE);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** 本替身没有惯性越界回弹, 所以这里不改变什么 */
    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setPureScrollModeOn(boolean pureScrollModeOn) {
        if (pureScrollModeOn) {
            enableRefresh = false;
            enableLoadmore = false;
        }
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter refreshListener) {
        listener = refreshListener;
    }

    public void finishRefreshing() {
        refreshing = false;
        if (header != null) header.getView().setVisibility(GONE);
    }

    public void finishLoadmore() {
        loading = false;
    }

    private View content() {
        return getChildAt(0);
    }

    /** 1 往下拉刷新, -1 往上拉加载, 0 不处理 */
    private int direction(float dy) {
        View c = content();
        if (c == null || !isEnabled() || refreshing || loading) return 0;
        if (dy > touchSlop && enableRefresh && !c.canScrollVertically(-1)) return 1;
        if (dy < -touchSlop && enableLoadmore && !c.canScrollVertically(1)) return -1;
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && direction(ev.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (enableOverScroll && direction(dy) != 0) content().setTranslationY(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                int d = Math.abs(dy) >= trigger ? direction(dy) : 0;
                if (content() != null) content().setTranslationY(0);
                if (d == 1) startRefresh();
                else if (d == -1) startLoadMore();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (content() != null) content().setTranslationY(0);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        refreshing = true;
        if (header != null) header.getView().setVisibility(VISIBLE);
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoadMore() {
        loading = true;
        if (listener != null) listener.onLoadMore(this);
    }
}
