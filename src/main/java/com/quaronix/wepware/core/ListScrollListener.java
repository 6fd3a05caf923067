package com.quaronix.wepware.core;

import android.widget.AbsListView;

/**
 * Plain list scroll listener; subclasses implement onScroll and onScrollStateChanged.
 */
public abstract class ListScrollListener implements AbsListView.OnScrollListener {
}
