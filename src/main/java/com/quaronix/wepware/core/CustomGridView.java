package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * CustomGridView is an object used to create a customized 
 * Android GridView UI element that is a part of the Wepware 
 * core library. To enable or disable 
 * scrolling simply call public method <code>setScrollEnabled()</code>
 * 
 */

public class CustomGridView extends GridView 
{ 
	/**
	 * Whether or not to enable or disable vertical scrolling
	 * @type:boolean
	 */
	private boolean scrollEnabled = true; 
	
	
	/**
	 * CustomGridView Constructor
	 * @param context
	 * @param attrs
	 */
	public CustomGridView(Context context, AttributeSet attrs) { 
		// Only the XML constructor exists, so this view can be inflated from a layout but not
		// built with a bare Context.
		super(context, attrs); 
	} 

	
	/**
	 * Returning false while disabled stops the grid from taking a drag away from its children.
	 */
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollEnabled) { 
			return super.onInterceptTouchEvent(ev); 
	    }
		return false; 
	} 
	
	/**
	 * Returning false while disabled reports the event as unhandled, so it passes up to the parent
	 * and the grid never scrolls.
	 */
	public boolean onTouchEvent(MotionEvent ev) { 
	    // Ignore touch events while scrolling is disabled.
	    if (scrollEnabled) { 
	    	return super.onTouchEvent(ev); 
	    }
	    return false; 
	} 
	
	/**
	 * Disable or enable vertical scrolling
	 * @param scrollEnabled - set to <code>false</code> or <code>true</code>
	 * to indicate whether to enable or disable vertical scrolling
	 */
	public void setScrollEnabled(boolean scrollEnabled) { 
		this.scrollEnabled = scrollEnabled; 
	} 
}
