/*
 * Lets a row's front child be dragged left to uncover a child laid under it at the right edge.
 * ViewDragHelper is fed by the intercept and touch handlers, captures only the front child and
 * clamps it between minus the hidden width and zero. On release, DragCallback picks Open or Close
 * and calls setStatus, which either jumps there or starts a slide that settleRunnable advances
 * each animation frame. itemLeft is the shared offset: the drag callbacks and setStatus write it,
 * and onLayout reuses it so a relayout keeps the row where it is.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that slides left to reveal a hidden view. The first child is the hidden view (laid at
 * the right edge, e.g. a delete button), the second child the row's content, which the user drags.
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onStatusChanged(Status status);

        void onStartCloseAnimation();

        void onStartOpenAnimation();
    }

    private final ViewDragHelper mDragHelper;
    private View hiddenView;
    private View itemView;
    /**
     * Measured width of the hidden child, refreshed on every layout; it is both the drag range and
     * the open offset.
     */
    private int hiddenWidth;
    private int itemLeft;
    /**
     * Target state; setStatus changes it before any slide begins, so it reads Open while the row
     * is still moving there.
     */
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    /**
     * 打开或关闭；smooth 为 true 时滑动过去
     */
    public void setStatus(Status status, boolean smooth) {
        Status old = this.status;
        this.status = status;
        // Before inflation finishes there is no item view, so only the status is stored, and the
        // next idle layout places the row from it.
        if (itemView != null) {
            int target = status == Status.Open ? -hiddenWidth : 0;
            if (smooth) {
                if (listener != null) {
                    if (status == Status.Open) {
                        listener.onStartOpenAnimation();
                    } else {
                        listener.onStartCloseAnimation();
                    }
                }
                // smoothSlideViewTo returns true only when the view still has to move, and only
                // then is the settling loop started.
                if (mDragHelper.smoothSlideViewTo(itemView, target, 0)) {
                    ViewCompat.postOnAnimation(this, settleRunnable);
                }
            } else {
                // Moves by the difference from the current left, and itemLeft is updated too so a
                // later layout does not put the row back.
                itemView.offsetLeftAndRight(target - itemView.getLeft());
                itemLeft = target;
            }
        }
        // Status callbacks fire only on a real change, while the animation-start callbacks above
        // fire on every smooth call.
        if (old != status && listener != null) {
            listener.onStatusChanged(status);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView = getChildAt(0);
        itemView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (hiddenView == null || itemView == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        hiddenWidth = hiddenView.getMeasuredWidth();
        hiddenView.layout(width - hiddenWidth, 0, width, hiddenView.getMeasuredHeight());
        // During a drag or settle the offset comes from the helper, so it is not reset to the
        // resting position here.
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            itemLeft = status == Status.Open ? -hiddenWidth : 0;
        }
        itemView.layout(itemLeft, 0, itemLeft + itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here after the down event.
        return true;
    }

    /** 每帧推进滑动，直到停下 */
    private final Runnable settleRunnable = new Runnable() {
        @Override
        public void run() {
            // continueSettling returns true while the slide is still running, so the runnable
            // reposts itself until the view stops.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeListLayout.this, this);
            }
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == itemView;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // 横向拖动时不让列表拦截
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A non-zero range lets the helper treat horizontal movement past the touch slop as a
            // drag.
            return hiddenWidth;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // With hiddenWidth 120, a left of -150 becomes -120 and a left of 30 becomes 0.
            return Math.max(-hiddenWidth, Math.min(0, left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            itemLeft = left;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any leftward fling opens and any rightward one closes. At zero velocity the row
            // opens only past half its range, e.g. with hiddenWidth 120 a left of -70 opens and
            // -50 closes.
            boolean open = xvel < 0 || (xvel == 0 && itemLeft < -hiddenWidth / 2);
            setStatus(open ? Status.Open : Status.Close, true);
        }
    }
}
