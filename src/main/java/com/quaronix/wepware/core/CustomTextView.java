package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * CustomTextView is an object used to create a customized 
 * Android TextView UI element that is a part of the Wepware 
 * core library.
 * 
 */

public class CustomTextView extends AppCompatTextView {
	final private String TAG = "CustomTextView";
	
	/**
	 * All three constructors end in initView(), so setup placed there covers XML and code
	 * construction.
	 */
	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Code-only construction takes no attributes; initView() still runs.
	 */
	public CustomTextView(Context context) {
		super(context);
		initView();
	}
	
	
	/**
	 * initView(void) initializes the CustomTextView
	 * 
	 */
	 private void initView() {
		//default CustomTextView setup goes here!
	}
}
