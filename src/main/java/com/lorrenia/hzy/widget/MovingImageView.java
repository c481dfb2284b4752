/*
 * updateMatrix scales the drawable to cover the view with extra width and shifts it horizontally
 * by mPosition. It reruns on size change, on a new drawable, from the two setters and on every
 * animation frame. MovingAnimator collects target positions and drives mPosition with one
 * ValueAnimator, starting from position 0. It moves linearly from each target to the next, then
 * reverses without end. Detaching from the window stops the animation.
 */
package com.lorrenia.hzy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageView that shows its picture enlarged to cover the view and slowly pans it; the movement
 * is built with getMovingAnimator().addCustomMovement().addHorizontalMoveToLeft()...start() and
 * plays forth and back without end.
 */
public class MovingImageView extends ImageView {
    /**
     * Milliseconds for each step of the movement.
     */
    private static final long MOVE_DURATION = 10000;

    private final MovingAnimator mAnimator = new MovingAnimator();
    private float mMaxRelativeSize = 3f;
    private float mMinRelativeOffset = 0.2f;
    /** 0 = picture's left edge at the view's left, 1 = picture's right edge at the view's right */
    private float mPosition;

    public MovingImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public MovingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public MovingAnimator getMovingAnimator() {
        return mAnimator;
    }

    /**
     * 图片最大可放大到视图尺寸的倍数
     */
    public void setMaxRelativeSize(float size) {
        mMaxRelativeSize = size;
        updateMatrix();
    }

    /**
     * 图片至少比视图宽出的比例，保证有移动空间
     */
    public void setMinRelativeOffset(float offset) {
        mMinRelativeOffset = offset;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimator.stop();
        super.onDetachedFromWindow();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        // Waits until the view is laid out and the drawable has a positive intrinsic size;
        // drawables that report -1 are left unscaled.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int iw = d.getIntrinsicWidth(), ih = d.getIntrinsicHeight();
        // cover is the smallest scale at which the picture fills both the view's width and its
        // height.
        float cover = Math.max((float) vw / iw, (float) vh / ih);
        // For example, a 1000x500 view and a 1000x1000 picture give cover 1, widened 1000 * 1.2 /
        // 1000 = 1.2, and cap 1 * 3 = 3, so scale is 1.2. A max size below 1 counts as 1, so the
        // cap never falls under cover.
        float scale = Math.min(Math.max(cover, vw * (1 + mMinRelativeOffset) / iw), cover * Math.max(1f, mMaxRelativeSize));
        // With the 1.2 example the picture is 1200 px wide, giving 200 px of slack: position 0
        // gives dx 0 and position 1 gives dx -200.
        float dx = -mPosition * (iw * scale - vw);
        // Centres vertically; the example gives (500 - 1200) / 2 = -350.
        float dy = (vh - ih * scale) / 2;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate(dx, dy);
        setImageMatrix(m);
    }

    /**
     * Holds the steps of the movement and plays them.
     */
    public class MovingAnimator {
        private final List<Float> mTargets = new ArrayList<>();
        private ValueAnimator mValueAnimator;

        public MovingAnimator addCustomMovement() {
            // Starting a new movement stops the running one and drops the old steps.
            stop();
            mTargets.clear();
            return this;
        }

        /**
         * 向左平移到图片右边缘
         */
        public MovingAnimator addHorizontalMoveToLeft() {
            mTargets.add(1f);
            return this;
        }

        public void start() {
            stop();
            if (mTargets.isEmpty()) {
                return;
            }
            final int steps = mTargets.size();
            // The value runs from 0 to the number of steps, and the duration grows with it so each
            // step lasts MOVE_DURATION.
            mValueAnimator = ValueAnimator.ofFloat(0f, steps);
            mValueAnimator.setDuration(MOVE_DURATION * steps);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // REVERSE plays the steps backwards after each pass, so the picture pans forth and
            // back.
            mValueAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float t = (Float) animation.getAnimatedValue();
                    // t reaches exactly steps at the end. Clamping keeps the index valid and gives
                    // fraction 1 of the last step, which is the last target.
                    int step = Math.min((int) t, steps - 1);
                    // Step 0 always starts from position 0, whatever the current mPosition is.
                    // With a single target 1, t = 0.25 gives position 0.25.
                    float from = step == 0 ? 0f : mTargets.get(step - 1);
                    mPosition = from + (mTargets.get(step) - from) * (t - step);
                    updateMatrix();
                }
            });
            mValueAnimator.start();
        }

        void stop() {
            if (mValueAnimator != null) {
                mValueAnimator.cancel();
                // Clearing the field lets a later stop or start skip the cancel.
                mValueAnimator = null;
            }
        }
    }
}
