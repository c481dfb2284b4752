/*
 * Horizontal AdapterView that attaches only the items overlapping the visible strip. Positions use
 * content coordinates with item 0 starting at 0: mNextX is the scroll offset, mFirstLeft is the
 * content x of the first attached child, and mMaxX is the furthest offset, known once the last
 * item is added. Every change goes through requestLayout. onLayout clamps mNextX, moves children
 * that left the strip into mRecycled, adds items from the adapter on either side and then places
 * them. Drags move mNextX directly, while flings drive mScroller, which onLayout reads and keeps
 * re-posting until the fling finishes.
 */
package com.lorrenia.hzy.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * List laid out left to right that scrolls and flings horizontally. Only the visible items are
 * attached; items scrolled out are recycled through the adapter's convertView.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    /**
     * Pool of detached item views. addItem and onMeasure take one as convertView, and views that
     * scroll out are returned here.
     */
    private final LinkedList<View> mRecycled = new LinkedList<>();
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /** 滚动位置（像素） */
    private int mNextX;
    /**
     * Stays at Integer.MAX_VALUE until the last adapter item has been added, so until then
     * scrolling to the right has no limit.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** 第一个可见条目的位置及其左边缘相对滚动起点的偏移 */
    private int mFirstPosition;
    /**
     * Attached children are contiguous from mFirstPosition, so child i shows adapter position
     * mFirstPosition + i.
     */
    private int mFirstLeft;

    /**
     * Any data change restarts from the first item instead of keeping the scroll position.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureListener());
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Old children and pooled views are dropped, not reused, because they were built for the
     * previous data; requestLayout then rebuilds from position 0.
     */
    private void reset() {
        mNextX = 0;
        mMaxX = Integer.MAX_VALUE;
        mFirstPosition = 0;
        mFirstLeft = 0;
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mRecycled.clear();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度为 wrap_content 时取第一个条目的高度
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Item 0 is built from a pooled view, measured and pushed back into the pool, so the
            // next addItem can reuse it.
            View child = mAdapter.getView(0, mRecycled.poll(), this);
            measureItem(child);
            mRecycled.add(child);
            int h = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            // A 120px item with 10px padding at top and bottom asks for 140; under AT_MOST 100 it
            // is cut to 100.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                h = Math.min(h, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), h);
        }
    }

    private void measureItem(View child) {
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        // A fixed height is used exactly; WRAP_CONTENT and MATCH_PARENT start unconstrained.
        int hSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Once this view has a height, MATCH_PARENT items get exactly the inner height. Before the
        // first layout getHeight is 0, so they stay unconstrained.
        if (getHeight() > 0 && lp.height == LayoutParams.MATCH_PARENT) {
            hSpec = MeasureSpec.makeMeasureSpec(getHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        // Widths are unconstrained unless fixed, so each item takes its own preferred width.
        int wSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(wSpec, hSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        // Advances a running fling and takes its current position.
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        mNextX = Math.max(0, Math.min(mNextX, mMaxX));
        removeInvisibleItems();
        fillList();
        // Example: a 300px-wide view with five 100px items. Adding item 4 gives end 500 and mMaxX
        // 200, so an offset of 250 is pulled back to 200. The list is filled again in case that
        // opens a gap on the left.
        if (mNextX > mMaxX) {
            // 刚加到最后一项，才知道最远能滚到哪里
            mNextX = mMaxX;
            fillList();
        }
        // Reaching either end stops a fling, so it stops re-posting layouts.
        if (mNextX == mMaxX || mNextX == 0) {
            mScroller.forceFinished(true);
        }
        positionItems();
        if (!mScroller.isFinished()) {
            // Posting defers the next animation step to a later layout pass instead of requesting
            // layout from inside onLayout.
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * 条目位置都以列表起点为 0 计算：第一个已加入的条目左边在 mFirstLeft，可见区间为
     * [mNextX, mNextX + 宽度)
     */
    private void removeInvisibleItems() {
        View child = getChildAt(0);
        // A child whose right edge is at or before mNextX is off the left side. With 100px
        // children from 0 and mNextX 250, items 0 and 1 go, leaving mFirstLeft 200 and
        // mFirstPosition 2.
        while (child != null && mFirstLeft + child.getMeasuredWidth() <= mNextX) {
            mFirstLeft += child.getMeasuredWidth();
            mFirstPosition++;
            mRecycled.offer(child);
            removeViewInLayout(child);
            child = getChildAt(0);
        }
        int end = mFirstLeft + childrenWidth();
        child = getChildAt(getChildCount() - 1);
        // A trailing child whose left edge is at or past the right end of the strip is removed;
        // mFirstLeft stays, because only the tail changes.
        while (child != null && end - child.getMeasuredWidth() >= mNextX + getWidth()) {
            end -= child.getMeasuredWidth();
            mRecycled.offer(child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillList() {
        int count = mAdapter.getCount();
        // 右侧补齐
        int end = mFirstLeft + childrenWidth();
        // Children are contiguous, so the next position to add on the right is the first position
        // plus the child count.
        int next = mFirstPosition + getChildCount();
        while (end < mNextX + getWidth() && next < count) {
            end += addItem(next, -1).getMeasuredWidth();
            if (next == count - 1) {
                // Set only when the last position is added; max with 0 keeps it at 0 when all
                // items fit within the width.
                mMaxX = Math.max(0, end - getWidth());
            }
            next++;
        }
        // 左侧补齐
        while (mFirstLeft > mNextX && mFirstPosition > 0) {
            // Prepending at index 0 moves mFirstLeft left by the new child's width, so later
            // children keep their content positions.
            mFirstPosition--;
            mFirstLeft -= addItem(mFirstPosition, 0).getMeasuredWidth();
        }
    }

    private int childrenWidth() {
        int w = 0;
        for (int i = 0; i < getChildCount(); i++) {
            w += getChildAt(i).getMeasuredWidth();
        }
        return w;
    }

    private View addItem(int position, int index) {
        View child = mAdapter.getView(position, mRecycled.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Added before measuring so that measureItem reads the params passed here; index -1
        // appends and 0 prepends.
        addViewInLayout(child, index, lp, true);
        measureItem(child);
        return child;
    }

    private void positionItems() {
        // Screen x is content x minus mNextX: with mFirstLeft 200 and mNextX 250 the first child
        // starts at -50, half hidden.
        int left = mFirstLeft - mNextX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            child.layout(left, getPaddingTop(), left + w, getPaddingTop() + child.getMeasuredHeight());
            left += w;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. The detector still sees every event, even one a child
        // consumed, so a drag that starts on an item still scrolls.
        boolean handled = super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev) || handled;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching down stops a running fling; returning true keeps the detector reporting the
            // rest of the gesture.
            mScroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
                // A mostly horizontal drag asks the parent not to intercept, so an enclosing
                // vertical scroller does not take it over.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // distanceX is positive when the finger moves left, which raises the offset and moves
            // content left.
            mNextX += (int) distanceX;
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling has negative velocityX but must raise
            // mNextX. The upper bound may still be Integer.MAX_VALUE, in which case onLayout
            // clamps once the real end is known.
            mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Child bounds are in this view's coordinates, the same as e.getX(), so the tapped
                // child's index maps straight to its adapter position.
                if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                    int position = mFirstPosition + i;
                    performItemClick(child, position, mAdapter.getItemId(position));
                    return true;
                }
            }
            return false;
        }
    }
}
