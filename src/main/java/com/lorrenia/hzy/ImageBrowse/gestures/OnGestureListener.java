/*
 * Receives the callbacks a gesture detector produces for drags, flings and pinch scaling, with
 * movement deltas, start points, velocities and a focus point.
 */
package com.lorrenia.hzy.ImageBrowse.gestures;

public interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
