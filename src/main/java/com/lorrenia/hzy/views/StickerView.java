/*
 * Keeps stickers in a list that is drawn in order and hit-tested from the end, so later items lie
 * on top and win touches. On a down event the view picks a mode: the selected item's handle gives
 * rotate/scale, and an item body gives move after selecting that item. Move events feed the step
 * since the previous event to the chosen item. An up event that never passed the touch slop counts
 * as a tap and reaches the listener. addBitImage and select leave exactly one item framed;
 * alginDraw clears every frame.
 */
package com.lorrenia.hzy.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Layer of pictures (the custom logo) drawn over a goods image. A picture can be dragged, scaled
 * and rotated with its corner handle; a tap on it tells the SelectImgListener (to pick another
 * picture).
 */
public class StickerView extends View {

    public interface SelectImgListener {
        void OnSelectImgListener();
    }

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_ROTATE = 2;

    /**
     * getBank hands out this live list, so outside changes show at the next invalidate.
     */
    private final List<StickerItem> bank = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Distance in pixels the finger may travel from the down point and still count as a tap.
     */
    private final int touchSlop;
    private StickerItem currentItem;
    private SelectImgListener selectImgListener;
    private int mode = MODE_NONE;
    /**
     * lastX/lastY give the per-event step; downX/downY are the gesture start used for the tap
     * test.
     */
    private float lastX, lastY, downX, downY;
    private boolean moved;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(0xFFFFFFFF);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public List<StickerItem> getBank() {
        return bank;
    }

    public void setOnSelectImgListener(SelectImgListener listener) {
        selectImgListener = listener;
    }

    /**
     * 添加一张贴图，左上角在 (left, top)，并选中它
     */
    public void addBitImage(Bitmap bitmap, int left, int top) {
        // Handle radius is 10 dp; at density 3 that is 30 px.
        StickerItem item = new StickerItem(bitmap, left, top, 10 * getResources().getDisplayMetrics().density);
        for (StickerItem other : bank) {
            other.isDrawHelpTool = false;
        }
        item.isDrawHelpTool = true;
        bank.add(item);
        currentItem = item;
        invalidate();
    }

    /**
     * 复位：去掉所有贴图，只留这一张在初始位置
     */
    public void fuWei(Bitmap bitmap, int left, int top) {
        // After clearing, addBitImage makes the new item both the only item and the selected one,
        // replacing currentItem.
        bank.clear();
        addBitImage(bitmap, left, top);
    }

    /**
     * 隐藏边框和控制点（截图前调用）
     */
    public void alginDraw() {
        for (StickerItem item : bank) {
            item.isDrawHelpTool = false;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank) {
            item.draw(canvas, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = MODE_NONE;
                // The handle is only tested on the selected, framed item, and before any body.
                // After alginDraw a down on the corner falls through to the body test.
                if (currentItem != null && currentItem.isDrawHelpTool && currentItem.onHandle(x, y)) {
                    mode = MODE_ROTATE;
                } else {
                    for (int i = bank.size() - 1; i >= 0; i--) {
                        if (bank.get(i).contains(x, y)) {
                            select(bank.get(i));
                            mode = MODE_MOVE;
                            break;
                        }
                    }
                }
                if (mode == MODE_NONE) {
                    // A down on empty space is declined, so this view gets no further events of
                    // that gesture and the selection stays as it was.
                    return false;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = downX = x;
                lastY = downY = y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // moved stays true once the finger has passed the slop, even if it comes back.
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    moved = true;
                }
                if (mode == MODE_MOVE) {
                    currentItem.move(x - lastX, y - lastY);
                } else if (mode == MODE_ROTATE) {
                    currentItem.scaleRotate(lastX, lastY, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A down on the handle never counts as a tap; only a body touch with no drag
                // beyond the slop does.
                if (mode == MODE_MOVE && !moved && selectImgListener != null) {
                    selectImgListener.OnSelectImgListener();
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        // Other actions, such as extra pointers, get the default View handling.
        return super.onTouchEvent(event);
    }

    private void select(StickerItem item) {
        for (StickerItem other : bank) {
            // Leaves exactly one item framed.
            other.isDrawHelpTool = other == item;
        }
        currentItem = item;
        invalidate();
    }
}
