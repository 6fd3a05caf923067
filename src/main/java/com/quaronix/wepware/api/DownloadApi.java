/*
 * Gives back display-sized bitmaps, first from a local file at the tokenKey path and otherwise
 * from bytes fetched with ApiHttpClient.downloadFile. Both paths decode bounds first, let
 * MediaUtils.getBitmapOptOptimized pick options for the AppConfig display size, then keep raising
 * inSampleSize until both sides fit the larger display side. The static getYouTubeRTSP separately
 * reads a video feed's JSON and picks a stream URL from it.
 */
package com.quaronix.wepware.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.util.MediaUtils;

public class DownloadApi {
	
	private static final String tag = "DownloadApi";
	
	private static final float minRatio = 0.3f;
	private static final float maxRatio = 2.0f;
	
	private static final String youtubeHost = "gdata.youtube.com";
	private static final String youtubeFeedPath = "/feeds/mobile/videos/";
	
	//디스플레이 가로, 세로 중 큰 값을 최대크기로 알려준다.
	private int maxDisplaySize(int imgWidth, int imgHeight) {
		// The result depends only on the AppConfig display size; a 1080 by 1920 display gives 1920
		// whatever image size is passed.
		int max = Math.max(AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);
		
		return max;
	}
	
	//get youtube video address
	public static String getYouTubeRTSP(String videoId) {
		String rtspAddr = null;
		try {
			String path = youtubeFeedPath + videoId;
			// "alt=json" asks the feed host for a JSON answer, which the parsing below needs.
			String params = "alt=json";
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, youtubeHost, 443, path, params, null);
			
			if(jsonData != null && jsonData.length() > 0) {
				JSONObject jsonObject = new JSONObject(jsonData).getJSONObject("entry");
				JSONArray videoUrls = jsonObject.getJSONObject("media$group").getJSONArray("media$content");
				
				// Each pass overwrites rtspAddr, and the loop stops at the first entry whose
				// "yt$format" is "1"; with formats "2" and "3" only, the URL of the "3" entry, the
				// last one, is returned.
				for(int i = 0, count = videoUrls.length(); i < count; i++) {
					JSONObject videoUrl = videoUrls.getJSONObject(i);
					rtspAddr = videoUrl.getString("url");
					if(videoUrl.getString("yt$format").equalsIgnoreCase("1"))
						break;
				}
			}
		} catch(Exception e) {
		}
		
		return rtspAddr;
	}
	
	//server Image to bitmap
	public Bitmap getImageFromServer(String fileUrl, String tokenKey, String url) {
		Bitmap bitmap = null;
		
		try {
			String httpUrl = fileUrl;
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// tokenKey is used as a local file path, and the cached copy there is tried before any
			// download.
			File diskFile = new File(tokenKey);
			if(diskFile.exists() && diskFile.isFile()) {
				//find local file first
				FileInputStream diskStream = new FileInputStream(diskFile);
				FileDescriptor diskFd = diskStream.getFD();
				
				// The bounds-only pass fills outWidth and outHeight without allocating pixels,
				// which the options helper needs to choose its values.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(diskFile.getAbsolutePath(), options);
				options = MediaUtils.getBitmapOptOptimized(options, AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);
				
				bitmap = BitmapFactory.decodeFileDescriptor(diskFd, null, options);
				
				int max = maxDisplaySize(options.outWidth, options.outHeight);
				// Each oversized result is recycled and decoded again with a sample size one
				// higher; with a max of 1920, a 2400-wide decode at size 1 is retried at size 2,
				// giving 1200, which fits.
				while(bitmap != null && (bitmap.getWidth() > max || bitmap.getHeight() > max)) {
					bitmap.recycle();
					options.inSampleSize++;
					
					bitmap = BitmapFactory.decodeFileDescriptor(diskFd, null, options);
				}
				
				diskStream.close();
				
				// A cached file that does not decode leaves bitmap null, so it is downloaded below.
			}
			
			// A download is tried only when no bitmap came from the cache and a URL was given;
			// otherwise null is returned.
			if(bitmap == null && httpUrl != null) {
				//if not, then download
				byte[] bt = ApiHttpClient.getInstance().downloadFile(httpUrl, tokenKey, url);

				if(bt != null && bt.length > 0) {
					// The same bounds pass, option pick and shrink loop as for the cached file,
					// this time on the downloaded bytes.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
					options = MediaUtils.getBitmapOptOptimized(options, AppConfig.mDisplayWidth, AppConfig.mDisplayHeight);
					
					bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
					
					int max = maxDisplaySize(bitmap.getWidth(), bitmap.getHeight());
					while(bitmap != null && (bitmap.getWidth() > max || bitmap.getHeight() > max)) {
						bitmap.recycle();
						options.inSampleSize++;
						
						bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
					}
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
}
