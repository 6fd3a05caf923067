/*
 * Wraps a PopupWindow for menus shown beside a view, and subclasses supply the content view. The
 * constructor makes it wrap its content, focusable and dismissed by outside touches over a
 * transparent background. Each show call marks its view selected and records it, and the dismiss
 * listener clears that mark again.
 */
package com.quaronix.wepware.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {
	private final String tag = "Popup";

	protected final int xOffset = 0;
	/**
	 * Drop-down placement shifts the popup 10 pixels down from the anchor and not sideways.
	 */
	protected final int yOffset = 10;
	
	protected Context context;
	protected PopupWindow popupWindow;
	protected View anchorView;
	
	public BasePopup(Context context) {
		try {
			this.context = context;
			
			BitmapDrawable dw = new BitmapDrawable();
			// Alpha 0 makes the background fully transparent, so only the content view is visible.
			dw.setAlpha(0);
			
			popupWindow = new PopupWindow(this.context);
			popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// Java runs field initializers before the constructor body, so touchListener and
			// dismissListener are already set when they are passed here.
			popupWindow.setTouchInterceptor(touchListener);
			popupWindow.setOnDismissListener(dismissListener);
			popupWindow.setBackgroundDrawable(dw);
		} catch(Exception e) {
		}
	}
	
	protected View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_OUTSIDE reaches the interceptor because outside touches are enabled;
			// consuming it dismisses the popup.
			if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				popupWindow.dismiss();
				return true;
			}
			return false;
		}
	};
	
	protected PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			try {
				// anchorView is null if the popup is dismissed before any show call; the exception
				// is caught.
				anchorView.setSelected(false);
			} catch(Exception e) {
			}
		}
	};
	
	public void showAsDropDown(View asView) {
		try {
			popupWindow.showAsDropDown(asView, xOffset, yOffset);
			
			asView.setSelected(true);
			// Recording the anchor lets the dismiss listener unselect it; a later show replaces
			// the previous anchor.
			anchorView = asView;
		} catch(Exception e) {
		}
	}
	
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try {
			popupWindow.showAtLocation(parent, gravity, x, y);
			
			// Here the parent view itself is selected and recorded as the anchor.
			parent.setSelected(true);
			anchorView = parent;
		} catch(Exception e) {
		}
	}
	
	public void dismiss() {
		try {
			popupWindow.dismiss();
		} catch(Exception e) {
		}
	}
	
}
