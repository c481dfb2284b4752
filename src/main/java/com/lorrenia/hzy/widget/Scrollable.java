/*
 * Contract for a vertical scroll view that holds several callbacks, scrolls to a given Y, reports
 * its offset and can route touch interception to a parent group.
 */
package com.lorrenia.hzy.widget;

import android.view.ViewGroup;

public interface Scrollable {
	@Deprecated
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener);
	public void clearScrollViewCallbacks();
	public void scrollVerticallyTo(int y);
	public int getCurrentScrollY();
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup);
}
