/*
 * Draws a fixed row of five star outlines and colors them up to a clamped score. onMeasure derives
 * the star size from the height and sizes the width to fit five stars with a 2dp gap between
 * neighbours. onDraw rebuilds one star path at that size and stamps it once per slot, first in the
 * off color, then clipped to the filled fraction in the on color. setStar only stores the value
 * and asks for a redraw.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Read-only row of five stars showing a score from 0 to 5; a fractional score fills part of a
 * star. The stars take the view's height (12dp when the height is wrap_content).
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB400;
    private static final int COLOR_OFF = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Current score, kept within 0 to STAR_COUNT by setStar.
     */
    private float star;

    public RatingBar(Context context) {
        super(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置显示的星数（0~5）
     */
    public void setStar(float star) {
        // Out-of-range scores are pinned, e.g. 7 becomes 5 and -1 becomes 0.
        this.star = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    private float gap() {
        return 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example at density 2 with no padding: defSize is 24 and gap 4, so the width is 5 * 24 +
        // 4 * 4 = 136 px.
        int defSize = (int) (12 * getResources().getDisplayMetrics().density);
        int h = resolveSize(defSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int size = Math.max(0, h - getPaddingTop() - getPaddingBottom());
        int w = (int) (size * STAR_COUNT + gap() * (STAR_COUNT - 1)) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = getHeight() - getPaddingTop() - getPaddingBottom();
        if (size <= 0) {
            return;
        }
        buildStar(size);
        for (int i = 0; i < STAR_COUNT; i++) {
            // save and restore undo this star's translate and clip, so the next star starts from
            // the padding origin, unclipped.
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (size + gap()), getPaddingTop());
            paint.setColor(COLOR_OFF);
            canvas.drawPath(starPath, paint);
            // With star 3.5, slot 3 gets fill 0.5 and only its left half is colored; slot 4 gets
            // -0.5, so it stays off.
            float fill = Math.min(1f, star - i);
            if (fill > 0) {
                // 部分填充：按比例裁剪
                canvas.clipRect(0, 0, size * fill, size);
                paint.setColor(COLOR_ON);
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    private void buildStar(float size) {
        starPath.reset();
        float c = size / 2, outer = size / 2, inner = outer * 0.4f;
        // Ten vertices 36 degrees apart, starting straight up, alternate between the outer radius
        // and an inner one at 0.4 of it, which gives five points.
        for (int k = 0; k < 10; k++) {
            double a = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = c + (float) (r * Math.cos(a)), y = c + (float) (r * Math.sin(a));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
