package com.lorrenia.hzy.widget;

/**
 * Listener for scroll offset changes and for down, up or cancel touches.
 */
public interface ObservableScrollViewCallbacks {
	void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);
	void onDownMotionEvent();
	void onUpOrCancelMotionEvent(ScrollState scrollState);

}
