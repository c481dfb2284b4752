/*
 * Finds its header lazily as the first child of its content. At scroll position 0, downward finger
 * travel adds to mPull, and the header grows by half the pull, up to 50 percent of its height.
 * Those moves are consumed so the ScrollView does not also scroll. On release the header animates
 * back to its measured height, then gets its original layout height value back. A pull that
 * interrupts that animation keeps the values saved at the first pull.
 */
package com.lorrenia.hzy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose header (the first child of its content) grows when the user pulls down at
 * the top, and springs back on release.
 */
public class PullToZoomScrollView extends ScrollView {
    private static final float MAX_ZOOM = 1.5f;

    /**
     * Cached after the first lookup; later changes to the content's children are not picked up.
     */
    private View mHeader;
    /**
     * mHeaderLpHeight is the layout value before the pull and may be a constant such as
     * WRAP_CONTENT. mHeaderHeight is the measured pixel height, used as the zoom base and the
     * spring target.
     */
    private int mHeaderLpHeight;
    private int mHeaderHeight;
    private float mLastY;
    /**
     * Total downward finger travel in this pull, never below 0; 0 means no pull is active.
     */
    private float mPull;
    private ValueAnimator mBackAnimator;

    public PullToZoomScrollView(Context context) {
        super(context);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToZoomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private View getHeader() {
        if (mHeader == null && getChildCount() > 0 && getChildAt(0) instanceof ViewGroup
                && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
            mHeader = ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        return mHeader;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // When a child consumes the down event, onTouchEvent never sees it. Recording Y here
            // keeps the first dy from being measured against a stale value.
            mLastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View header = getHeader();
        if (header == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                mLastY = ev.getY();
                // 在顶部下拉时放大头部
                if (getScrollY() == 0 && (mPull > 0 || (dy > 0 && header.getHeight() > 0))) {
                    if (mPull == 0) {
                        startPull(header);
                    }
                    mPull = Math.max(0, mPull + dy);
                    // For a 400 px header the extra height is capped at 200 px. A 300 px pull
                    // gives 550 px, and a 600 px pull gives 600 px.
                    setHeaderHeight(header, mHeaderHeight + (int) Math.min(mPull / 2, mHeaderHeight * (MAX_ZOOM - 1)));
                    // Once the pull returns to 0 the move falls through to normal scrolling.
                    if (mPull > 0) {
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull > 0) {
                    springBack(header);
                }
                mPull = 0;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startPull(View header) {
        // A cancelled spring-back leaves the header at an in-between height. The values saved
        // earlier are kept because the current height is not the resting one.
        if (mBackAnimator != null && mBackAnimator.isRunning()) {
            mBackAnimator.cancel();
        } else {
            mHeaderLpHeight = header.getLayoutParams().height;
            mHeaderHeight = header.getHeight();
        }
    }

    private void springBack(final View header) {
        // Animates over 200 ms from the current pulled height back to the measured height.
        mBackAnimator = ValueAnimator.ofInt(header.getLayoutParams().height, mHeaderHeight);
        mBackAnimator.setDuration(200);
        mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // On the last frame, restores the original layout value so the header returns to
                // its previous sizing instead of a fixed pixel height.
                if (animation.getAnimatedFraction() >= 1f) {
                    setHeaderHeight(header, mHeaderLpHeight);
                } else {
                    setHeaderHeight(header, (Integer) animation.getAnimatedValue());
                }
            }
        });
        mBackAnimator.start();
    }

    private void setHeaderHeight(View header, int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
