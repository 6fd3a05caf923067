package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quaronix.wepware.util.CommonUtil;

/**
 * CustomScrollView is an object used to create a 
 * customized Android ScrollView UI element that is a 
 * part of the Wepware core library. 
 * To enable or disable vertical scrolling simply call the <code>setScrollEnabled()</code> 
 * public method in a parent activity.
 *
 */

public class CustomScrollView extends ScrollView { 
	final private String TAG = "CustomScrollView";
	/**
	 * Whether or not to enable or disable scrolling
	 * @type:boolean
	 */
	private boolean scrollEnabled = true; 
	
	/**
	 * Kept only to pass to CommonUtil.toggleSoftKeyboard on every touch.
	 */
	private Context context;
	/**
	 * CustomScrollView Constructor
	 * @param context
	 * @param attrs
	 */
	public CustomScrollView(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		this.context = context;
	}
	
	
	/**
	 * Returning false while disabled leaves drags with the children instead of scrolling.
	 */
	@Override 
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (scrollEnabled) { 
			return super.onInterceptTouchEvent(ev); 
	    }
		return false; 
	} 
	
	public boolean onTouchEvent(MotionEvent ev) { 
	    // Hide the soft keyboard, then ignore touch events while scrolling is disabled.
		try {
			// Runs on every touch, before the scroll check, so the keyboard is hidden even when
			// scrolling is disabled. getFocusedChild() may be null when nothing inside has focus.
			CommonUtil.toggleSoftKeyboard(context,getFocusedChild(),false);
		} catch (Exception e) {
			// Any failure hiding the keyboard is swallowed so the touch is still handled below.
		}
	    if (scrollEnabled) { 
	    	return super.onTouchEvent(ev); 
	    }
	    return false; 
	} 
	
	/**
	 * Disable or enable scrolling
	 * @param scrollEnabled - set to <code>false</code> or <code>true</code>
	 * to indicate whether to enable or disable scrolling
	 */
	public void setScrollEnabled(boolean scrollEnabled) { 
		this.scrollEnabled = scrollEnabled; 
	}
	
}
