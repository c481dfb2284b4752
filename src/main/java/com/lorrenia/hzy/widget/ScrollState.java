package com.lorrenia.hzy.widget;

/**
 * Direction passed to onUpOrCancelMotionEvent when a gesture ends; STOP means the gesture did not
 * slide.
 */
public enum ScrollState {
	/** Indicates idle state. */
	STOP,
	/** Indicates slide towards the lowest point. */
	UP,
	/** Indicates slide towards the highest point. */
	DOWN
}
