package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * CustomEditText is an object used to create a customized 
 * Android EditText UI element that is a part of the Wepware 
 * core library.
 * 
 */

public class CustomEditText extends AppCompatEditText {
	final private String TAG = "CustomEditText";
	
	/**
	 * Every constructor calls initView() after super, so setup there runs for XML inflation and
	 * code construction alike.
	 */
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Code-only construction takes no attributes; initView() still runs.
	 */
	public CustomEditText(Context context) {
		super(context);
		initView();
	}
	
	
	/**
	 * initView(void) initializes the CustomEditText
	 * 
	 */
	 private void initView() {
		//default CustomEditText setup goes here!
	}
}
