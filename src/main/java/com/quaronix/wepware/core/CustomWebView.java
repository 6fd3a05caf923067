/*
 * Replaces the plain WebView's chrome handling so that full-screen content a page asks to show,
 * such as HTML5 video, is moved into a host-supplied FrameLayout, and JavaScript alert and confirm
 * calls appear as native AlertDialogs. The outer view holds the custom-view state that its inner
 * ChromeClient reads and writes. The host must hand over the container through setCustomViewLayout
 * before a page shows a custom view. Afterwards, hideCustomView lets the host leave full screen,
 * and inCustomView tells whether one is showing.
 */
package com.quaronix.wepware.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quaronix.wepware.R;

public class CustomWebView extends WebView { 
	final private String TAG = "CustomWebView";
	private Context context;
	private ChromeClient chromeClient;
	
	/**
	 * Non-null only between a shown custom view and its hiding; inCustomView reads this field.
	 */
	private View customView; 
	private FrameLayout customViewLayout;
	private WebChromeClient.CustomViewCallback customViewCallback;
	
	public CustomWebView(Context context) {
		super(context);
		initWebView(context);
	}
	
	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWebView(context);
	}
	

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWebView(context);
	}

	/**
	 * Each constructor calls this, so the chrome client is in place however the view is created;
	 * the stored context later serves the spinner inflater and the dialogs.
	 */
	private void initWebView(Context context) {
		try {
			this.context = context;
			this.chromeClient = new ChromeClient();
			this.setWebChromeClient(this.chromeClient);
		} catch (Exception e) {
		}
	}

	/**
	 * Delegates to the client so that host code and the WebView share the same teardown steps.
	 */
	public void hideCustomView() { 
		chromeClient.onHideCustomView(); 
	} 
	public boolean inCustomView() { 
		return (customView != null); 
	} 
	public void setCustomViewLayout(FrameLayout customViewLayout) { 
		this.customViewLayout = customViewLayout;
	} 
	
	
	
	private class ChromeClient extends WebChromeClient { 
		private ProgressBar loadingView;
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
		
		/**
		 * The spinner is inflated once and cached, so repeated video loads reuse the same
		 * ProgressBar; if inflation fails, null is returned.
		 */
		public View getVideoLoadingProgressView() {
			try {
				if(loadingView==null) {
					LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.spinner, null);
					loadingView = layout.findViewById(R.id.loading_spinner);
				}
			} catch (Exception e) {
			}
            return loadingView;
        }
		
		
		
		
		
		/**
		 * The early return makes repeated calls harmless. The order matters: the view is detached
		 * and its reference cleared first, then the container is hidden, the WebView is told
		 * through the saved callback, and only then is the page made visible again.
		 */
		public void onHideCustomView() { 
	    	try {
				if (customView == null) 
				    return; 
				
				customView.setVisibility(View.GONE);
				customViewLayout.removeView(customView); 
				customView = null; 
				customViewLayout.setVisibility(View.INVISIBLE); 
				customViewCallback.onCustomViewHidden(); 
				CustomWebView.this.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			} 
	    } 
		
	    /**
	     * When a custom view is already showing, the new one is refused at once by reporting it
	     * hidden through its own callback; only the first view is kept.
	     */
	    public void onShowCustomView(View view, CustomViewCallback callback) { 
	    	try {
				CustomWebView.this.setVisibility(View.INVISIBLE); 
				
				if (customView != null) { 
				   callback.onCustomViewHidden(); 
				   return; 
				} 
				
				customViewLayout.addView(view); 
				customView = view; 
				customViewCallback = callback; 
				customViewLayout.setVisibility(View.VISIBLE); 
			} catch (Exception e) {
			}
	    }
	    /**
	     * The OK button and a dismissal both confirm, so the script paused on alert() always
	     * resumes.
	     */
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
	        try {
				new AlertDialog.Builder(context)
			    .setIcon(android.R.drawable.ic_dialog_alert)
			    .setTitle(android.R.string.dialog_alert_title)
			    .setMessage(message)
			    .setPositiveButton(android.R.string.ok,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                                result.confirm();
	                            }
	                        })
	                // Closed with back or a touch outside, the alert counts as read.
	                .setOnCancelListener(new DialogInterface.OnCancelListener() {
	                    public void onCancel(DialogInterface dialog) {
	                                result.confirm();
	                            }
	                        })
	                .create()
	                .show();
	        // Returning true tells WebView that this dialog settles the result; false after a
	        // failure leaves the alert to WebView's default handling.
	        return true;
			} catch (Exception e) {
			}
	        return false;
	    }

	    /**
	     * OK makes the script's confirm() return true, while Cancel or dismissing the dialog makes
	     * it return false.
	     */
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
	        try {
				new AlertDialog.Builder(context)
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setTitle(android.R.string.dialog_alert_title)
			    .setMessage(message)
			    .setPositiveButton(android.R.string.ok,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                            result.confirm();
		                        }
		                    })
		                .setNegativeButton(android.R.string.cancel, 
		                        new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                                    result.cancel();
		                                }
		                            })
		                // Closed with back or a touch outside, the dialog answers cancel.
		                .setOnCancelListener(new DialogInterface.OnCancelListener() {
		                    public void onCancel(DialogInterface dialog) {
		                                    result.cancel();
		                                }
		                            })
		                .create()
		                .show();
		        // Either button, or closing the dialog, settles the result; true means WebView waits
		        // for it.
		        return true;
			} catch (Exception e) {
			}
			return false;
	    }
	    
	}//end of class definition
		
}// end of class definition
