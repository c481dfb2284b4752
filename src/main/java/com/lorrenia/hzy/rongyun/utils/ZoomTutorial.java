/*
 * Animates a ViewPager from a thumbnail's on-screen rectangle to fill a container, and back again.
 * zoomImageFromThumb must be called first, because it records thumbView, startBounds and
 * startScale, and closeZoomAnim returns the pager to them. Only one animation is tracked in
 * currentAnimator, and starting either direction cancels the one in progress. The listener hears
 * onExpanded when an expansion completes and onThumbed when a close ends.
 */
package com.lorrenia.hzy.rongyun.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 缩略图放大：ViewPager 从缩略图的位置放大到铺满 container，关闭时缩回缩略图
 */
public class ZoomTutorial {
    private static final int DURATION = 300;

    private final View container;
    private final ViewPager viewPager;
    private View thumbView;
    /** 缩略图相对 container 的位置（已按 container 的宽高比扩展） */
    private final Rect startBounds = new Rect();
    private float startScale;
    private Animator currentAnimator;
    private OnZoomListener onZoomListener;

    public ZoomTutorial(View container, ViewPager viewPager) {
        this.container = container;
        this.viewPager = viewPager;
    }

    public void setOnZoomListener(OnZoomListener onZoomListener) {
        this.onZoomListener = onZoomListener;
    }

    public void zoomImageFromThumb(View thumbView) {
        if (currentAnimator != null) {
            // Cancelling first means a close that is still running cannot keep moving the pager
            // while it expands.
            currentAnimator.cancel();
        }
        this.thumbView = thumbView;
        Rect finalBounds = new Rect();
        Point globalOffset = new Point();
        thumbView.getGlobalVisibleRect(startBounds);
        container.getGlobalVisibleRect(finalBounds, globalOffset);
        // getGlobalVisibleRect fills globalOffset with the container's screen origin, so
        // subtracting it puts both rectangles in the container's coordinates.
        startBounds.offset(-globalOffset.x, -globalOffset.y);
        finalBounds.offset(-globalOffset.x, -globalOffset.y);

        // 起点扩成与终点同样的宽高比，放大时图片不变形
        if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
            startScale = (float) startBounds.height() / finalBounds.height();
            int delta = (int) ((startScale * finalBounds.width() - startBounds.width()) / 2);
            startBounds.left -= delta;
            startBounds.right += delta;
        } else {
            startScale = (float) startBounds.width() / finalBounds.width();
            int delta = (int) ((startScale * finalBounds.height() - startBounds.height()) / 2);
            startBounds.top -= delta;
            startBounds.bottom += delta;
        }

        // Hides the real thumbnail so that only the pager growing from its place can be seen.
        thumbView.setAlpha(0f);
        viewPager.setVisibility(View.VISIBLE);
        // Scaling around the top-left corner makes the pager's X and Y match the left and top of
        // the bounds at every frame.
        viewPager.setPivotX(0f);
        viewPager.setPivotY(0f);
        AnimatorSet set = animate(startBounds.left, finalBounds.left, startBounds.top, finalBounds.top, startScale, 1f);
        set.addListener(new AnimatorListenerAdapter() {
            // An AnimatorSet still calls onAnimationEnd after a cancel, so this flag keeps an
            // interrupted expansion from reporting onExpanded.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                if (!cancelled && onZoomListener != null) {
                    onZoomListener.onExpanded();
                }
            }
        });
        set.start();
        currentAnimator = set;
    }

    /**
     * 缩回缩略图并隐藏 ViewPager；只有一张缩略图，任何一页都缩回到它
     */
    public void closeZoomAnim(int position) {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Starts from the pager's current position and scale, so closing in the middle of an
        // expansion continues from where it was.
        AnimatorSet set = animate(viewPager.getX(), startBounds.left, viewPager.getY(), startBounds.top,
                viewPager.getScaleX(), startScale);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                // The thumbnail is shown again only once the pager has shrunk back onto it.
                thumbView.setAlpha(1f);
                viewPager.setVisibility(View.GONE);
                if (onZoomListener != null) {
                    onZoomListener.onThumbed();
                }
            }
        });
        set.start();
        currentAnimator = set;
    }

    private AnimatorSet animate(float fromX, float toX, float fromY, float toY, float fromScale, float toScale) {
        AnimatorSet set = new AnimatorSet();
        // All four animations run together, and the same scale on both axes keeps the aspect
        // ratio.
        set.play(ObjectAnimator.ofFloat(viewPager, View.X, fromX, toX))
                .with(ObjectAnimator.ofFloat(viewPager, View.Y, fromY, toY))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_X, fromScale, toScale))
                .with(ObjectAnimator.ofFloat(viewPager, View.SCALE_Y, fromScale, toScale));
        set.setDuration(DURATION);
        set.setInterpolator(new DecelerateInterpolator());
        return set;
    }

    public interface OnZoomListener {
        /** 已放大铺满 */
        void onExpanded();

        /** 已缩回缩略图 */
        void onThumbed();
    }
}
