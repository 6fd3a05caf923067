/*
 * Runs an in-app browser: a WebView with back, forward, reload, address entry and capture
 * controls, plus cookie access for other callers. Page loads go through the page client, which
 * copies the URL into the address box, disables capture while a page loads, and records the
 * finished page's URL and title. The capture button either screenshots the visible WebView through
 * WebCaptureTask, or, for a video page, runs YouTubeParseTask to read the video's title and
 * description and submit a grab. WebCaptureTask saves the bitmap, records the link details with
 * the page size that page scripts report, and starts an upload. Views and cookie managers are
 * created in onCreateView, and the other methods depend on it having run.
 */
package com.quaronix.wepware;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaronix.wepware.api.UploadApi;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CustomEditText;
import com.quaronix.wepware.core.CustomWebView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@SuppressLint("SetJavaScriptEnabled")
public class WebPageFragment extends Fragment {

    private final String logTag = "MainWebFragment";
    
	private final int timeoutMillis = 3000;

    /**
     * Set in onPageFinished; captureWebVisible passes them to WebCaptureTask, so they name the
     * last fully loaded page, not one still loading.
     */
    private String currentTitle;
    private String currentUrl;

	private Activity activity;
    private Context context;

    private CustomWebView webView;
	private CustomEditText urlEditText;
	private Button backButton;
	private Button prevArrowButton;
	private Button nextArrowButton;
	private Button refreshButton;
	private Button captureButton;
	private ImageView captureThumbnail;
	private ImageView scanImage;
	
	private ProgressBar loadingSpinner;
	private FrameLayout customWebviewLayout;
	private FrameLayout customViewLayout;
	private ViewGroup toolbar;
	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;
	
	private ViewGroup rootView;

    private GlideImageLoader imageLoader;
	
	/**
	 * True from the start of a screenshot until WebCaptureTask.onPostExecute, so at most one
	 * capture runs at a time.
	 */
	private boolean isCapturing;
	
	/**
	 * Strings reported by page script through ContentSizeBridge; they stay null until a page calls
	 * it, and WebCaptureTask records whatever value is current.
	 */
	private String contentHeight;
	private String contentWidth;
	
	/**
	 * The script runs on the looper of the calling thread, since new Handler() binds to it; a
	 * thread without a looper throws here and the call is silently dropped.
	 */
	public void callJavascript(String script) {
		try {
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:" + script);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing while the WebView is hidden or a capture is already running.
	 */
	public void captureWebVisible() {
		try {
			if(webView.isShown()) {
				if(!isCapturing) {
					// Cleared when the capture is done, so a second tap meanwhile starts none.
					isCapturing = true;
					String[] params = new String[]{currentUrl, currentTitle};
					// The 10 is only handed back as the task's result; the URL and title are read
					// in the background as params[0] and params[1].
					new WebCaptureTask(10).execute(params);
                }
            }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Splits the manager's "a=1; b=2" string on ';' and each trimmed pair on '=' into name and
	 * value. A null or empty cookie string gives an empty list, and any exception returns the
	 * pairs gathered so far.
	 */
	public List<NameValuePair> getCookies(String url) {

        List<NameValuePair> cookies = new ArrayList<NameValuePair>();
		
		try {
			
			String cookieStr = cookieManager.getCookie(url);
			
			if(cookieStr != null && cookieStr.length() > 0) {
				String[] pairs = cookieStr.split(";");
				
				for(String pair : pairs) {
					String[] nameValue = pair.trim().split("=");
					cookies.add(new BasicNameValuePair(nameValue[0], nameValue[1]));
				}
			}
			
		} catch (Exception e) {
		}
		
		return cookies;
	}
	
	/**
	 * Returns whether history allowed a step back, so a caller can fall back to its own back
	 * handling when this returns false.
	 */
	public boolean goBack() {

        boolean canGoBack = webView.canGoBack();

        if(canGoBack) {
            webView.goBack();
        }

        return canGoBack;
	}
	
	/**
	 * Returns true only when a full-screen custom view was open and has been closed; the back
	 * button uses false to mean the whole web view should be hidden.
	 */
	public boolean hideCustomView() {
		if(webView.inCustomView()) {
			webView.hideCustomView();
			return true;
		} else {
			return false;
		}
	}
	
	public void hideToolbar() {
		toolbar.setVisibility(View.GONE);
	}
	
	public void loadInitWebPage() {
		loadWebPage(AppConfig.WEB_VIEW_INIT_URL);
	}
	
	/**
	 * Returns true only when the URL went to loadUrl. An animated GIF is shown instead through
	 * generated viewer HTML sized to the display and returns false, and null, empty or failing
	 * input also returns false.
	 */
	public boolean loadWebPage(String url) {
		
		try {
			if(url != null && !url.isEmpty()) {
				if(MediaUtils.isAnimatedGif(url)) {
					String animatedGifHtml = MediaUtils.loadAnimatedGifViewer(context, url, AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);
					webView.loadDataWithBaseURL(null, animatedGifHtml, "text/html", HTTP.UTF_8, null);
                    return false;
				}
				else
					webView.loadUrl(url);
                    return true;

			}
		} catch (Exception e) {
		}

		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Everything below is inside one try, so a failure part-way leaves later fields null and
        // returns whatever rootView holds.
        super.onCreateView(inflater, container, savedInstanceState);
		
		try {
            activity = getActivity();
            context = getContext();
            imageLoader = new GlideImageLoader();

			rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_view, container, false);
			toolbar = rootView.findViewById(R.id.layout_toolbar);
			backButton = rootView.findViewById(R.id.btn_back);
			prevArrowButton = rootView.findViewById(R.id.btn_prev_arrow);
			nextArrowButton = rootView.findViewById(R.id.btn_next_arrow);
			refreshButton = rootView.findViewById(R.id.btn_refresh_url);
			captureButton = rootView.findViewById(R.id.btn_web_capture);
			urlEditText = rootView.findViewById(R.id.edit_url);
			captureThumbnail = rootView.findViewById(R.id.capture_thumbnail);
			scanImage = rootView.findViewById(R.id.web_scan_image);
			loadingSpinner = rootView.findViewById(R.id.loading_spinner);
			
			backButton.setOnClickListener(clickListener);
			prevArrowButton.setOnClickListener(clickListener);
			nextArrowButton.setOnClickListener(clickListener);
			refreshButton.setOnClickListener(clickListener);
			captureButton.setOnClickListener(clickListener);
			captureThumbnail.setOnClickListener(clickListener);
			urlEditText.setOnEditorActionListener(editorActionListener);

			captureButton.setVisibility(View.VISIBLE);
			
			customWebviewLayout = rootView.findViewById(R.id.layout_custom_webview);
			customViewLayout = rootView.findViewById(R.id.layout_custom_view);
			
			webView = rootView.findViewById(R.id.custom_webview);
			// Full-screen content such as video is shown in this separate layout, which
			// hideCustomView later closes.
			webView.setCustomViewLayout(customViewLayout);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.setWebViewClient(pageClient);
			// Page scripts report the content size back through this bridge
			webView.addJavascriptInterface(new ContentSizeBridge(), "HTMLOUT");

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAppCacheEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);

			// CookieSyncManager must exist before onResume and removeAllCookies use it; onResume
			// checks for null in case this point was never reached.
			cookieSyncManager = CookieSyncManager.createInstance(context);
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			
			// The first load starts here, after the page client is attached, so its callbacks
			// update the spinner and address box from the start.
			loadInitWebPage();
			
			isCapturing = false;
			
		} catch (Exception e) {
		}
		
		return rootView;
		
	}
	
	/**
	 * Disables capture and shows the spinner while a page loads, then re-enables capture and
	 * stores URL and title once it finishes.
	 */
	private WebViewClient pageClient = new WebViewClient() {
		public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
			
			try {
                // Redirects can end on a URL other than the one typed, so the box is refreshed
                // with the final URL.
                urlEditText.setText(url);
                webView.requestFocus();
                currentUrl = url;
                currentTitle = view.getTitle();
                captureButton.setEnabled(true);
                loadingSpinner.setVisibility(View.INVISIBLE);
			} catch (Exception e) {
			}
		}

		@Override
		public void onPageStarted (WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
			
			try {

                loadingSpinner.setVisibility(View.VISIBLE);
                captureThumbnail.setVisibility(View.GONE);
                captureButton.setEnabled(false);
                urlEditText.setText(url);

			} catch (Exception e) {
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			try {
				// Every link is loaded inside this same WebView, and returning true stops the
				// system from opening it elsewhere.
				view.loadUrl(url);
				urlEditText.setText(url);
			} catch (Exception e) {
			}
			     
			return true; 
		}

	};

	private void goForward() {
		if(webView.canGoForward())
			webView.goForward();
	}
	
	private void reloadPage() {
        try {
            // A WebView that has never loaded a page has no URL, and reload is skipped then.
            String url = webView.getUrl();

            if (url != null && !url.isEmpty())
                webView.reload();
        } catch (Exception e) {
        }
	}
	
	@Override
	public void onDestroyView() {
        super.onDestroyView();

        // Clearing with true also deletes disk-cached files, not just memory.
        if (webView != null) {
            webView.clearCache(true);
            webView.destroyDrawingCache();
        }
    }
	
	@Override
	public void onPause() {
        super.onPause();

        try {
            // Cookie syncing is paused while the fragment is not visible and restarted in
            // onResume; any open full-screen view is closed too.
            cookieSyncManager.stopSync();
            hideCustomView();
        } catch (Exception e) {
        }
    }
	
	@Override
	public void onResume() {
        super.onResume();
		if(cookieSyncManager != null)
			cookieSyncManager.startSync();
	}
	
	public void removeAllCookies() {
		
		try {
			// sync pushes the removal to persistent storage right away instead of waiting for the
			// next periodic sync.
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();
		} catch (Exception e) {
		}
	}

	/**
	 * Clears cache and drawing cache and then reloads the start page; history is left as it is.
	 */
	public void reset() {
	    webView.clearCache(true);
	    webView.destroyDrawingCache();
	    loadWebPage(AppConfig.WEB_VIEW_INIT_URL);
    }
	
	public void setCookie(String url, NameValuePair cookieNameValue) {
		
		try {
			
			// Builds a single "name=value" cookie with no attributes, so the cookie manager
			// applies its defaults for path and expiry.
			String cookieStr = cookieNameValue.getName() + "=" + cookieNameValue.getValue();
			
			cookieManager.setCookie(url, cookieStr);
			
		} catch (Exception e) {
		}
		
	}
	
	public void showToolbar() {
		toolbar.setVisibility(View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			try {
			
				// Views are matched by identity against the fields wired in onCreateView, so one
				// listener serves every button.
				if(view == prevArrowButton) {
                    goBack();
				}
				else if(view == nextArrowButton) {
                    goForward();
				}
				else if(view == refreshButton) {
                    reloadPage();
				}
				else if(view == captureButton) {
					
					String url = urlEditText.getText().toString();
					
					// The typed text chooses the path, but the video id comes from the WebView's
					// current URL, which also replaces the address box text.
					if(!url.endsWith(".gif") && MediaUtils.isVideoUrl(url)) {
						currentUrl = webView.getUrl();
						urlEditText.setText(currentUrl);
						String videoId = MediaUtils.extractVideoId(currentUrl);
						new YouTubeParseTask().execute(new String[] { videoId });
					}
					else
						captureWebVisible();
				}
				else if(view == backButton) {

					// The toolbar is hidden first. Only when no full-screen view was open does the
					// host activity hide the web view, and other host types get no further action.
					hideToolbar();

					if(!hideCustomView()) {

						activity = getActivity();

                        if (activity instanceof MainActivity) {
							((MainActivity) activity).hideWebView();
                        }
						else if (activity instanceof GrabDetailActivity){
							((GrabDetailActivity) activity).hideWebView();
						}
						else if (activity instanceof MessageDetailActivity){
                            ((MessageDetailActivity) activity).hideWebView();
                        }

					}
						
				}
				
			} catch (Exception e) {
			}
			
		}
	};
	
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			
			try {
				if(actionId == EditorInfo.IME_ACTION_GO) {

                    String url = urlEditText.getText().toString().replaceAll("http://","");
					
					if(!url.matches(".*http.*"))
						url = "http://" + url;
							
					if(URLUtil.isValidUrl(url))
						loadWebPage(url);
					else
						Toast.makeText(context, R.string.msg_info_invalid_url, Toast.LENGTH_SHORT).show();
				}
				
				// The keyboard is hidden after any editor action, and returning true marks every
				// action as handled.
				CommonUtil.toggleSoftKeyboard(context, textView, false);
				
			} catch (Exception e) {
			}
			
			return true;
		}
	};
	
	/**
	 * Exposed to page script as HTMLOUT. Only width and height are stored, only when width is
	 * non-null, and the title and description arguments are ignored.
	 */
	public class ContentSizeBridge {
		
		@JavascriptInterface  
		public void getContentWidth(String htmlWidth, String htmlHeight, String fullTitle, String fullDesc) {
			
		    if (htmlWidth != null) {
		        try {
		            contentWidth = htmlWidth;
		            contentHeight = htmlHeight;
		        } catch (Exception e) {
		        }
		    }
		}  
	
	}
	
	public class YouTubeParseTask extends AsyncTask<String, Integer, String> {

        private final String logTag = "ParseHtmlTask";

        private String pageHtml;
        private String videoId;
        private Post videoInfo;
		private UploadApi videoGrabber;
		/**
		 * Stays 0 if any step of doInBackground throws, so onPostExecute then shows the failure
		 * message.
		 */
		private int submitted; // 1 when the server took the grab

		/**
		 * Fetches the video page with the query "v=<id>", parses it, and keeps the content of the
		 * first meta tags named title and description, compared case-insensitively. The loop stops
		 * once both are found.
		 */
		protected String doInBackground(String... urls) {
			
			try {

                videoId = urls[0];
				String params = String.format("v=%s", videoId);
				pageHtml = videoGrabber.getYouTubeVideoInfoFromUrl(params);
				
				Source htmlSource = new Source(pageHtml);
				
				htmlSource.fullSequentialParse();

				List<Element> metaElements = htmlSource.getAllElements(HTMLElementName.META);
				
				for(Element meta : metaElements) {
					String attr = meta.getAttributeValue("name");

					if(attr != null) {
						if(attr.equalsIgnoreCase("title"))
							videoInfo.mSiteUrlTitle = meta.getAttributeValue("content");
						else if(attr.equalsIgnoreCase("description"))
							videoInfo.mDescription = meta.getAttributeValue("content");
					}

					if(videoInfo.mSiteUrlTitle != null && videoInfo.mDescription != null)
						break;
				}

				videoInfo.mIdx = videoId;
				videoInfo.mThumbnailImgUrl = MediaUtils.getYoutubeThumbUrl(videoId);
				videoInfo.mFolderIdx = "219842";
				
				String title = videoInfo.mSiteUrlTitle;
				String description = videoInfo.mDescription;

				// A missing meta tag is sent as an empty title or description.
				String[] grabInfo = new String[] {
						"219842",
						title == null ? "" : title.trim(),
						description == null ? "" : description.trim(),
						videoId,
						"0"
                };

                // Runs only if fetching and parsing succeeded; the returned code decides the toast
                // in onPostExecute.
                submitted = videoGrabber.grabYouTubeVideo(grabInfo);
				
			} catch (Exception e) {
			}
			 
			// Returns the video id it was given; submitted tells whether the grab succeeded.
			return urls[0];
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			try {
                loadingSpinner.setVisibility(View.INVISIBLE);
				
				Toast.makeText(context, context.getString(submitted == 1 ? R.string.msg_info_grab_youtube_video_completed
						: R.string.msg_info_request_failed), Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
			}
		}
		
		/**
		 * videoInfo and videoGrabber are created here on the UI thread before doInBackground uses
		 * them, so they are null if this step fails.
		 */
		@Override
		protected void onPreExecute() {
			
			try {
                loadingSpinner.setVisibility(View.VISIBLE);
				videoInfo = new Post();
				videoGrabber = new UploadApi();
			} catch (Exception e) {
			}
		}
		
	}
	
	public class WebCaptureTask extends AsyncTask<String, Integer, Integer> {

        private final String logTag = "CaptureWebTask";

        private Bitmap bitmap;
		private File outputFile;
		private Integer resultCode;
		
		public WebCaptureTask(Integer resultCode) {
			this.resultCode = resultCode;
		}

		/**
		 * Saves the bitmap taken in onPreExecute to a cache file. The link URL, title and reported
		 * content size are stored under the file's name only if that name is not already a key.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			
			try {

                String url = params[0];
                String title = params[1];

                outputFile = MediaUtils.getOutputMediaFile(context, MediaUtils.MEDIA_TYPE_IMAGE, MediaUtils.MEDIA_PATH_CACHE);
                MediaUtils.saveBitmap(bitmap, outputFile);

                if(!AppNavigator.mMapWebCaptureUrl.containsKey(outputFile.getName())) {

                    List<NameValuePair> sharedValues = new ArrayList<NameValuePair>();
                    sharedValues.add(new BasicNameValuePair("linkurl", url));
                    sharedValues.add(new BasicNameValuePair("linkurltitle", title));
                    sharedValues.add(new BasicNameValuePair("resolutionx", contentWidth));
                    sharedValues.add(new BasicNameValuePair("resolutiony", contentHeight));

                    AppNavigator.mMapWebCaptureUrl.put(outputFile.getName(), sharedValues);
                }
				
			} catch (Exception e) {
			}
			
			return resultCode;
		}
		
		/**
		 * The capture flag is cleared before the try, so a later failure cannot block further
		 * captures.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			
			isCapturing = false;
			try {

                captureThumbnail.setVisibility(View.VISIBLE);
                imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_profile,
                        captureThumbnail, Uri.fromFile(outputFile));
				
				// The media scan broadcast makes the saved file visible to gallery apps.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			    Uri contentUri = Uri.fromFile(outputFile);
			    mediaScanIntent.setData(contentUri);
			    activity.sendBroadcast(mediaScanIntent);

				// The upload uses the stored one-click settings in a fixed order: folder, title,
				// description, URL, URL title and open flag.
				String[] sharedValues = new String[6];
				sharedValues[0] = AppConfig.mOneClickUploadFolderIdx;
				sharedValues[1] = AppConfig.mOneClickUploadTitle;
				sharedValues[2] = AppConfig.mOneClickUploadDescription;
				sharedValues[3] = AppConfig.mOneClickUploadUrl;
				sharedValues[4] = AppConfig.mOneClickUploadUrlTitle;
				sharedValues[5] = AppConfig.mOneClickUploadIsOpen;

				AppNavigator.startUploadService(context, AppConfig.mUploadTarget, MediaUtils.MEDIA_TYPE_IMAGE, outputFile.getAbsolutePath(), sharedValues);

                // The drawing cache and bitmap are released only after the file is saved and the
                // upload has started, because the bitmap is the cache's own image.
                webView.destroyDrawingCache();

                bitmap = null;

                loadingSpinner.setVisibility(View.GONE);

				Toast.makeText(context, getString(R.string.msg_info_save_picture), Toast.LENGTH_SHORT).show();

			} catch (Exception e) {
			}

		}
		
		/**
		 * Drawing must be read on the UI thread, so the bitmap of the visible area is taken here
		 * before the background save.
		 */
		@Override
		protected void onPreExecute() {
			
			try {
                loadingSpinner.setVisibility(View.VISIBLE);

                webView.buildDrawingCache();
                bitmap = webView.getDrawingCache();

			} catch (Exception e) {
			}
			
		}
		
	}
	
}
