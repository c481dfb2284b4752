/*
 * Draws a wheel of strings and turns touch input into changes to one offset, totalScrollY,
 * measured from the start row positon. A drag changes that offset directly. A fling or a tap hands
 * the motion to a task that runs every 10 ms on a java.util.Timer. Releasing with no such task
 * snaps to the nearest row through smoothScroll. Only one timer is live at a time, because
 * newTimer cancels the previous one. The selected row is computed from positon plus the offset
 * divided by the row height, and onItemSelected passes it to the LoopListener.
 */
package com.lorrenia.hzy.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wheel picker: a vertical list of texts with the selected one in the middle row. It scrolls by
 * dragging, flings (LoopTimerTask), snaps to a row when released and scrolls to a tapped row
 * (MyTimerTask); the listener hears the row that ends up selected. It loops round unless
 * setNotLoop() is called.
 */
public class LoopView extends View {
    /**
     * Number of rows the view asks for in onMeasure.
     */
    private static final int VISIBLE_ITEMS = 7;
    private static final int COLOR_CENTER = 0xFF313131;
    private static final int COLOR_OUTER = 0xFFAFAFAF;
    private static final int COLOR_LINE = 0xFFD5D5D5;

    // 以下字段供 LoopTimerTask / MyTimerTask / MessageHandler 使用
    final Handler handler;
    /** 相对初始位置 positon 的滚动距离（像素） */
    int totalScrollY;
    boolean isLoop = true;
    /** 初始位置 */
    int positon;
    /**
     * Row height is this multiplier times maxTextHeight; for example 2.0 × 21 px gives 42 px per
     * row.
     */
    float lineSpacingMultiplier = 2.0f;
    int maxTextHeight;
    List<String> arrayList = new ArrayList<>();

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private Timer timer;
    private LoopListener loopListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        linePaint.setColor(COLOR_LINE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling, tap or snap task, so the finger takes over
                // at the current offset.
                cancelTimer();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which moves later rows toward
                // the middle.
                totalScrollY += (int) distanceY;
                clampScroll();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startTimer(new LoopTimerTask(LoopView.this, velocityY, newTimer()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击某一行则滚动到该行
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                int target = getSelectItem(LoopView.this) + rows;
                if (!isLoop) {
                    // Without looping, a tap beyond either end only goes as far as the first or
                    // last item.
                    target = Math.max(0, Math.min(arrayList.size() - 1, target));
                }
                startTimer(new MyTimerTask(LoopView.this, target, newTimer()));
                return true;
            }
        });
    }

    public final void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    /**
     * 设置显示的文字，回到初始位置
     */
    public final void setArrayList(List<String> items) {
        // Stops any running task, which would otherwise keep moving the offset over the new list.
        cancelTimer();
        arrayList = new ArrayList<>(items);
        if (positon >= arrayList.size()) {
            positon = 0;
        }
        totalScrollY = 0;
        // A new layout pass is needed because the measured width depends on the widest string.
        requestLayout();
        invalidate();
    }

    public final void setInitPosition(int position) {
        cancelTimer();
        // Negative positions become 0, and resetting the offset puts this item in the middle row.
        positon = Math.max(0, position);
        totalScrollY = 0;
        invalidate();
    }

    /**
     * 文字大小（sp）
     */
    public final void setTextSize(float size) {
        // Converts sp to pixels with scaledDensity, so the text follows the user's font-size
        // setting.
        textPaint.setTextSize(size * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Takes the larger of the font's ascent-to-descent height and the text size, rounded up,
        // so that every row fits its glyphs.
        maxTextHeight = (int) Math.ceil(Math.max(fm.descent - fm.ascent, textPaint.getTextSize()));
        requestLayout();
        invalidate();
    }

    public final void setNotLoop() {
        isLoop = false;
    }

    public final int getSelectedItem() {
        return getSelectItem(this);
    }

    /**
     * 当前位于中间一行的条目序号
     */
    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            return 0;
        }
        // Rounds the offset to whole rows; with positon 0 and 60 px rows, an offset of -70 gives
        // index -1.
        int index = loopView.positon + Math.round((float) loopView.totalScrollY / loopView.itemHeight());
        // In loop mode the double modulo wraps negative indexes, so with 5 items index -1 becomes
        // 4. Otherwise the index is clamped to 0..size-1.
        return loopView.isLoop ? ((index % size) + size) % size : Math.max(0, Math.min(size - 1, index));
    }

    /**
     * 滑动结束：对齐到最近一行，对齐后通知选中项
     */
    void smoothScroll(LoopView loopView) {
        int h = itemHeight();
        // Double modulo keeps the remainder in 0..h-1 even for a negative offset; with h=60 and an
        // offset of -70 it is 50.
        int offset = ((totalScrollY % h) + h) % h;
        if (offset == 0) {
            handler.sendEmptyMessage(3000);
            return;
        }
        // Rounds to the nearest row: in the example, 50 > 30, so the target is -70-50+60 = -60.
        final int target = totalScrollY - offset + (offset > h / 2 ? h : 0);
        final Timer snapTimer = newTimer();
        startTimer(new TimerTask() {
            @Override
            public void run() {
                int diff = target - totalScrollY;
                if (diff == 0) {
                    snapTimer.cancel();
                    handler.sendEmptyMessage(2000);
                    return;
                }
                // Each 10 ms tick moves a fifth of the remaining distance, and at least 1 px, so
                // the motion slows near the end. The min and max on the next line prevent
                // overshooting the target.
                int step = Math.max(1, Math.abs(diff) / 5);
                totalScrollY += diff > 0 ? Math.min(step, diff) : Math.max(-step, diff);
                handler.sendEmptyMessage(1000);
            }
        });
    }

    void onItemSelected() {
        if (loopListener != null) {
            loopListener.onItemSelect(getSelectItem(this));
        }
    }

    private int itemHeight() {
        // Never below 1, so the divisions by the row height cannot divide by zero when no text
        // height is set.
        return Math.max(1, (int) (lineSpacingMultiplier * maxTextHeight));
    }

    private void clampScroll() {
        if (!isLoop && !arrayList.isEmpty()) {
            int h = itemHeight();
            // Without looping, the offset stays between -positon·h and (size-1-positon)·h; with
            // positon 2, 5 items and 60 px rows that is -120..120.
            totalScrollY = Math.max(-positon * h, Math.min((arrayList.size() - 1 - positon) * h, totalScrollY));
        }
    }

    private Timer newTimer() {
        // Cancelling first makes the new Timer the only one, so two tasks never move the offset
        // together.
        cancelTimer();
        timer = new Timer();
        return timer;
    }

    private void startTimer(TimerTask task) {
        // Runs the task at once and then every 10 ms on the Timer set by the preceding newTimer
        // call, which must come first.
        timer.schedule(task, 0, 10);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (String s : arrayList) {
            maxWidth = Math.max(maxWidth, textPaint.measureText(s));
        }
        int w = (int) maxWidth + getPaddingLeft() + getPaddingRight();
        int h = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the wanted size of widest text or seven rows, each plus padding,
        // within the parent's limits.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = arrayList.size();
        if (size == 0) {
            return;
        }
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        // Floor division splits the offset into whole rows and a remainder in 0..h-1; -70 with 60
        // px rows gives -2 rows and 50 px.
        int scrolled = (int) Math.floor((float) totalScrollY / h);
        int offset = totalScrollY - scrolled * h;
        // Draws one extra row beyond half the view on each side, so rows that are only partly
        // visible still appear while scrolling.
        int half = (int) Math.ceil(getHeight() / 2f / h) + 1;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int row = -half; row <= half; row++) {
            int index = positon + scrolled + row;
            if (isLoop) {
                index = ((index % size) + size) % size;
            } else if (index < 0 || index >= size) {
                continue;
            }
            float y = centerY + row * h - offset;
            float distance = Math.abs(y - centerY);
            textPaint.setColor(distance < h / 2f ? COLOR_CENTER : COLOR_OUTER);
            // 离中间越远越淡
            textPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (getHeight() / 2f))));
            // Subtracting half of ascent plus descent centres the glyphs vertically on y, not the
            // baseline.
            canvas.drawText(arrayList.get(index), centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Fling and tap are detected inside the gesture detector call above, so a non-null timer
        // here means they already started motion; otherwise the release snaps to a row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !handledByTimer()) {
            smoothScroll(this);
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the vertical drag meant for the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    private boolean handledByTimer() {
        return timer != null;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the Timer thread when the view leaves the window, so no further ticks change a
        // detached view.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
