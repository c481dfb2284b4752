/*
 * Extends Gallery so each child is drawn through a matrix computed from its distance to the
 * gallery's centre. The centred child is drawn at full size and flat. Children one item width or
 * more away are drawn at unselectedScale and turned by maxRotation. The transformation is only
 * requested because both constructors enable static transformations. Item clicks call the optional
 * listener before Gallery's own handling.
 */
package com.lorrenia.hzy.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Cover flow: a Gallery whose items away from the centre are scaled down and turned around
 * their vertical axis. A click on the selected item calls the goStartActivity listener.
 */
public class FancyCoverFlow extends Gallery {

    public interface goStartActivity {
        void goStartActivity();
    }

    /**
     * One Camera is reused for every child. save and restore keep each rotation from adding to the
     * next one.
     */
    private final Camera camera = new Camera();
    private float unselectedScale = 0.75f;
    private int maxRotation = 60;
    private goStartActivity startActivityListener;

    public FancyCoverFlow(Context context) {
        super(context);
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    /**
     * 未选中条目的缩放值
     */
    public void setUnselectedScale(float unselectedScale) {
        this.unselectedScale = unselectedScale;
    }

    /**
     * 未选中条目的最大旋转角度
     */
    public void setMaxRotation(int maxRotation) {
        this.maxRotation = maxRotation;
    }

    public void setStartActivityListner(goStartActivity listener) {
        startActivityListener = listener;
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (startActivityListener != null) {
            startActivityListener.goStartActivity();
        }
        // The listener runs first, and super still notifies any OnItemClickListener.
        return super.performItemClick(view, position, id);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int width = child.getWidth();
        // A child not yet laid out keeps its normal drawing, and the division by width below never
        // sees zero.
        if (width == 0) {
            return false;
        }
        float center = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        float childCenter = child.getLeft() + width / 2f;
        // -1 .. 1：条目中心离控件中心的距离（以条目宽度计）
        float offset = Math.max(-1f, Math.min(1f, (childCenter - center) / width));
        // Example: width 100, gallery centre 200 and child centre 250 give offset 0.5. With the
        // defaults that is a scale of 1 - 0.25 * 0.5 = 0.875 and a turn of -30 degrees.
        float scale = 1f - (1f - unselectedScale) * Math.abs(offset);
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(-offset * maxRotation);
        camera.getMatrix(matrix);
        camera.restore();
        float px = width / 2f, py = child.getHeight() / 2f;
        // The pre- and post-translations move the child's centre to the origin and back, so
        // rotation and scale happen around the centre rather than the top-left corner.
        matrix.preTranslate(-px, -py);
        matrix.postScale(scale, scale);
        matrix.postTranslate(px, py);
        return true;
    }
}
