package com.quaronix.wepware.core;

import android.widget.AbsListView;

/**
 * Scroll listener that keeps how fast a list moves down, in rows per second; the subclasses update
 * the fields in onScroll and the list adapters read getScrollSpeed() to time their row animations.
 */
public abstract class ScrollSpeedListener implements AbsListView.OnScrollListener {
	/**
	 * One of AbsListView's SCROLL_STATE_* values, as given to onScrollStateChanged.
	 */
	protected int scrollState;
	protected long lastScrollPosition;
	protected long lastEventTime;
	protected long scrollStartTime;
	protected long scrollElapsedTime;
	/**
	 * Rows per second, and 0 until a subclass sets it.
	 */
	protected double scrollSpeed;

	public double getScrollSpeed() {
		return scrollSpeed;
	}
}
