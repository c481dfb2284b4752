/*
 * Gesture start is detected in onInterceptTouchEvent, which sees the down event even when a child
 * consumes it. That handler resets the flags and notifies the callbacks. onScrollChanged derives
 * the direction by comparing with the previous Y and reports to every callback. onTouchEvent ends
 * the gesture on up or cancel and reports the last direction. On a move that would scroll to or
 * past the top, it may hand the gesture to the interception group.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ScrollView that reports scroll changes and gesture start / end to its registered
 * ObservableScrollViewCallbacks. With a touch interception group set, a downward drag that starts
 * when the view is already at the top is offered to that group.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {
    private final List<ObservableScrollViewCallbacks> mCallbacks = new ArrayList<>();
    private ViewGroup mTouchInterceptionViewGroup;
    private int mPrevScrollY;
    /**
     * UP means scrollY grew. The state is reset to STOP at each down and stays STOP if nothing
     * scrolls.
     */
    private ScrollState mScrollState = ScrollState.STOP;
    /**
     * True from the down event until the first scroll report of that gesture.
     */
    private boolean mFirstScroll;
    private boolean mDragging;
    /**
     * Set once the group has taken the gesture, so later top moves in it are not offered again.
     */
    private boolean mIntercepted;
    private float mPrevMoveY;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // An unchanged Y keeps the previous direction.
        if (t > mPrevScrollY) {
            mScrollState = ScrollState.UP;
        } else if (t < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = t;
        for (ObservableScrollViewCallbacks c : mCallbacks) {
            // After up or cancel, dragging is false, so scrolls from a fling are reported as not
            // dragging.
            c.onScrollChanged(t, mFirstScroll, mDragging);
        }
        mFirstScroll = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // 手势开始
            mFirstScroll = mDragging = true;
            mIntercepted = false;
            mScrollState = ScrollState.STOP;
            mPrevMoveY = ev.getY();
            for (ObservableScrollViewCallbacks c : mCallbacks) {
                c.onDownMotionEvent();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // diffY is positive when the finger moves down. For example, at scrollY 0 a 5 px
                // downward move gives 0 - 5 <= 0.
                float diffY = ev.getY() - mPrevMoveY;
                mPrevMoveY = ev.getY();
                if (mTouchInterceptionViewGroup != null && getScrollY() - diffY <= 0) {
                    // Returning false stops this view from scrolling on the rest of a gesture the
                    // group has taken.
                    if (mIntercepted) {
                        return false;
                    }
                    if (offerToInterceptionGroup(ev)) {
                        mIntercepted = true;
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 手势结束
                mIntercepted = false;
                mDragging = false;
                for (ObservableScrollViewCallbacks c : mCallbacks) {
                    c.onUpOrCancelMotionEvent(mScrollState);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Passes the event, moved into the group's coordinates, to the group; when the group wants
     * it, the group receives it again as the start of its own gesture.
     */
    private boolean offerToInterceptionGroup(MotionEvent ev) {
        final ViewGroup group = mTouchInterceptionViewGroup;
        float offsetX = 0, offsetY = 0;
        // Adds up each view's position from this view up to the group. If the walk reaches a
        // non-View parent first, the group is not an ancestor and the offer is refused.
        for (View v = this; v != null && v != group; v = (View) v.getParent()) {
            offsetX += v.getLeft() - v.getScrollX();
            offsetY += v.getTop() - v.getScrollY();
            if (!(v.getParent() instanceof View)) {
                return false;
            }
        }
        // Works on a copy; obtainNoHistory leaves out the batched history points.
        final MotionEvent event = MotionEvent.obtainNoHistory(ev);
        event.offsetLocation(offsetX, offsetY);
        if (!group.onInterceptTouchEvent(event)) {
            event.recycle();
            return false;
        }
        // The copy becomes a down event so the group starts its own gesture; it is dispatched
        // after the current dispatch returns and then recycled.
        event.setAction(MotionEvent.ACTION_DOWN);
        post(new Runnable() {
            @Override
            public void run() {
                group.dispatchTouchEvent(event);
                event.recycle();
            }
        });
        return true;
    }

    @Override
    @Deprecated
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        // Replaces every registered callback with this one.
        mCallbacks.clear();
        mCallbacks.add(listener);
    }

    @Override
    public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.add(listener);
    }

    @Override
    public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks.remove(listener);
    }

    @Override
    public void clearScrollViewCallbacks() {
        mCallbacks.clear();
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // Horizontal scroll is always reset to 0.
        scrollTo(0, y);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }
}
