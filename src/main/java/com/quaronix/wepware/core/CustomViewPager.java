package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * CustomViewPager is an object used to create a customized 
 * Android ViewPager UI element that is a part of the Wepware 
 * core library. 
 * To enable or disable horizontal paging simply call 
 * <code>setPagingEnabled()</code> public method in parent activity.
 *
 */
public class CustomViewPager extends ViewPager {
	/**
	 * Whether or not to enable or disable Paging
	 * @type:boolean
	 */
	private boolean pagingEnabled = true;

	/**
	 * CustomViewPager Constructor
	 * @param context
	 * @param attrs
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		// Only the XML constructor exists, so the pager must be inflated from a layout.
		super(context, attrs);
	}

	/**
	 * While paging is disabled, swipes are never intercepted and stay with the page's children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (pagingEnabled) { 
			return super.onInterceptTouchEvent(ev); 
	    }
		return false; 
	} 

	/**
	 * Returning false while disabled leaves the event unhandled, so horizontal swipes never change
	 * the page.
	 */
	public boolean onTouchEvent(MotionEvent ev) { 
	    // Ignore touch events while paging is disabled.
	    if (pagingEnabled) { 
	    	return super.onTouchEvent(ev); 
	    }
	    return false; 
	}

	/**
	 * Disable or enable paging
	 * @param pagingEnabled - set to <code>false</code> or <code>true</code>
	 * to indicate whether to enable or disable paging
	 */
	public void setPagingEnabled(boolean pagingEnabled) { 
		this.pagingEnabled = pagingEnabled; 
	} 
}
