/*
 * Keeps one bitmap's placement as a centre, a uniform scale and a rotation in degrees, and
 * rebuilds a single Matrix from them after every change. Drawing, hit tests and the handle test
 * all use that same matrix. The body hit test maps the touch point back into bitmap pixels through
 * the inverse matrix. The handle test instead maps the bitmap's bottom-right corner forward into
 * view coordinates.
 */
package com.lorrenia.hzy.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One picture on a StickerView: its bitmap, centre, scale and rotation. While isDrawHelpTool is
 * set, a frame and a scale / rotate handle (bottom-right corner) are drawn around it.
 */
public class StickerItem {
    public boolean isDrawHelpTool;

    private Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotate;
    private final Matrix matrix = new Matrix();
    /**
     * Radius in view pixels. draw divides it by scale so the handle keeps this size on screen, and
     * onHandle accepts touches up to 1.5 times it.
     */
    private final float handleRadius;

    StickerItem(Bitmap bitmap, int left, int top, float handleRadius) {
        this.bitmap = bitmap;
        this.handleRadius = handleRadius;
        // The centre is derived from the top-left corner; a 200x100 bitmap at (10, 20) gets centre
        // (110, 70).
        centerX = left + bitmap.getWidth() / 2f;
        centerY = top + bitmap.getHeight() / 2f;
        updateMatrix();
    }

    /**
     * 替换图片，保持位置、角度和显示宽度
     */
    public void addBitMap(Bitmap newBitmap) {
        if (newBitmap == null) {
            return;
        }
        // Reads the old width, so it must run before bitmap is replaced. For example, 200 px at
        // scale 1.5 shows 300 px; a 400 px replacement gets 1.5 * 200 / 400 = 0.75, still 300 px
        // wide. The height follows the new picture's aspect ratio.
        scale = scale * bitmap.getWidth() / newBitmap.getWidth();
        bitmap = newBitmap;
        updateMatrix();
    }

    private void updateMatrix() {
        // The bitmap centre is moved to the origin first, so scaling and rotation pivot on it
        // before it is moved to (centerX, centerY).
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(rotate);
        matrix.postTranslate(centerX, centerY);
    }

    void draw(Canvas canvas, Paint framePaint) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (isDrawHelpTool) {
            canvas.save();
            // Drawing in bitmap coordinates makes the frame follow the rotation. Stroke width and
            // radius are divided by scale so they come out as 2 px and handleRadius on screen.
            canvas.concat(matrix);
            float inv = 1f / scale;
            framePaint.setStrokeWidth(2 * inv);
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(bitmap.getWidth(), bitmap.getHeight(), handleRadius * inv, framePaint);
            canvas.restore();
        }
    }

    boolean contains(float x, float y) {
        float[] p = toLocal(x, y);
        return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()).contains(p[0], p[1]);
    }

    boolean onHandle(float x, float y) {
        float[] corner = {bitmap.getWidth(), bitmap.getHeight()};
        matrix.mapPoints(corner);
        // With handleRadius 10, a touch within 15 px of the mapped corner counts as on the handle.
        return Math.hypot(corner[0] - x, corner[1] - y) <= handleRadius * 1.5f;
    }

    private float[] toLocal(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p;
    }

    void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        updateMatrix();
    }

    /**
     * 拖动控制点从 (oldX, oldY) 到 (x, y)：绕中心缩放并旋转
     */
    void scaleRotate(float oldX, float oldY, float x, float y) {
        // Scale follows the ratio of the finger's old and new distance from the centre. For
        // example, moving from 100 px to 150 px away turns scale 1 into 1.5. The rotation follows
        // the change in angle around the centre.
        double oldLen = Math.hypot(oldX - centerX, oldY - centerY);
        double newLen = Math.hypot(x - centerX, y - centerY);
        // Within 1 px of the centre the ratio and angle are unstable, so the step is ignored.
        if (oldLen < 1 || newLen < 1) {
            return;
        }
        float newScale = (float) (scale * newLen / oldLen);
        // A step that would make the displayed width smaller than the handle's diameter is dropped
        // whole, rotation included; with radius 10 the minimum width is 20 px.
        if (bitmap.getWidth() * newScale < handleRadius * 2) {
            return;
        }
        scale = newScale;
        // rotate is not wrapped, but only its value modulo 360 affects the matrix, so an angle
        // difference that jumps near ±180 still draws correctly.
        rotate += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(oldY - centerY, oldX - centerX));
        updateMatrix();
    }
}
