/*
 * Pairs a sequence number with an image URL and its bitmap, all set by the constructor.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class PhotoItem {
	public int mSeq;
	public String mUrl;
	public Bitmap mImage;	
	
	public PhotoItem(int seq, String url, Bitmap image) {
		mSeq = seq;
		mUrl = url;
		mImage = image;
	}
}
