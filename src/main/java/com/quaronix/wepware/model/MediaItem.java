/*
 * Plain holder for one media item. It keeps an integer type, a capture type, its File, title,
 * name, size and date as longs, a description, image size and URL, and bitmaps for the image and a
 * video thumbnail.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

import java.io.File;

public class MediaItem {	
	public int mMediaType;
	
	public String mCaptureType;
	public File mFile;

	public String mTitle;	
	public String mFileName;
	public long mFileSize;
	public long mFileDate;
	public String mDescription;

	public int mImageWidth;
	public int mImageHeight;
	public String mImageUrl;
	public Bitmap mImage;
	public Bitmap mVideoThumbnail;
}
