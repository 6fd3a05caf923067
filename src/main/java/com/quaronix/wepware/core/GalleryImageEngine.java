/*
 * Adapts the Matisse picker's image calls to GlideImageLoader: each method passes its arguments
 * unchanged to one shared loader, so thumbnails and full images decode as that class decides.
 */
package com.quaronix.wepware.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

/**
 * Image engine for the Matisse picker; every load goes through GlideImageLoader.
 */
public class GalleryImageEngine implements ImageEngine {
	final private String TAG = "GalleryImageEngine";

	private GlideImageLoader imageLoader = new GlideImageLoader();

	@Override
	public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
		imageLoader.loadThumbnail(context, resize, placeholder, imageView, uri);
	}

	@Override
	public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
		// GlideImageLoader sends this to loadThumbnail, which decodes asBitmap, so a GIF thumbnail
		// shows only its first frame.
		imageLoader.loadGifThumbnail(context, resize, placeholder, imageView, uri);
	}

	@Override
	public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		// Loads at high priority, fit centered within resizeX by resizeY.
		imageLoader.loadImage(context, resizeX, resizeY, imageView, uri);
	}

	@Override
	public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		imageLoader.loadGifImage(context, resizeX, resizeY, imageView, uri);
	}

	@Override
	public boolean supportAnimatedGif() {
		// loadGifImage decodes with asGif, so full-size GIFs animate.
		return true;
	}
}
