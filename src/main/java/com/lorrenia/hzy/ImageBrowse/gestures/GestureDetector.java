/*
 * Declares the contract for a touch gesture detector: it consumes motion events, reports whether
 * scaling is underway, and notifies one listener.
 */
package com.lorrenia.hzy.ImageBrowse.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent event);

    public boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
