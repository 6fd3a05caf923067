package com.quaronix.wepware.core;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * CustomButton is an object used to create a customized 
 * Android Button UI element that is a part of the Wepware 
 * core library. 
 * 
 * To use this code, your parent activity file code SHOULD reference
 * buttons from activity_layout.xml file as:
 * 
 *  <com.quaronix.wepware.core.CustomButton 
 *      android:layout_width="140dp"
 *      android:layout_height="wrap_content"
 *      android:gravity="center"
 *      android:padding="10dp"
 *      android:textSize="22sp" 
 *      android:id="@+id/buttonId"
 *  />
 *
 */

public class CustomButton extends AppCompatButton {
	/**
	 * TAG is not read anywhere in this class.
	 */
	final private String TAG = "CustomButton";
	
	/**
	 * All three constructors end in initView(), so setup placed there applies whether the button
	 * is inflated from XML or built in code.
	 */
	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CustomButton(Context context) {
		super(context);
		initView();
	}
	
	/**
	 * initView(void) initializes the CustomButton
	 * 
	 */
	 private void initView() {
		//default CustomButton setup goes here!
	}	
}
