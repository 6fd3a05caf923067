package com.quaronix.wepware.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

/**
 * Loads images into views with Glide. Each call shows the placeholder until the image arrives;
 * a failed load leaves the placeholder in place.
 */
public class GlideImageLoader {
	final private String TAG = "GlideImageLoader";

	public void loadCircleImage(Context context, int placeholder, ImageView imageView, Uri uri) {
		// The placeholder is an int passed to Glide's placeholder, shown until the uri loads.
		// circleCrop gives a round result.
		Glide.with(context)
				.load(uri)
				.placeholder(placeholder)
				.circleCrop()
				.into(imageView);
	}

	/**
	 * Unlike the resizeX/resizeY overload, this one shows a placeholder and keeps the image's own
	 * size.
	 */
	public void loadImage(Context context, int placeholder, ImageView imageView, Uri uri) {
		Glide.with(context)
				.load(uri)
				.placeholder(placeholder)
				.into(imageView);
	}

	/**
	 * Decodes a still bitmap no larger than resize x resize; an animated GIF shows its first frame.
	 */
	public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
		Glide.with(context)
				.asBitmap()
				.load(uri)
				.override(resize, resize)
				.placeholder(placeholder)
				.into(imageView);
	}

	public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
		loadThumbnail(context, resize, placeholder, imageView, uri);
	}

	public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		// override fixes the decode size in pixels, and fitCenter scales the image inside it,
		// keeping its aspect ratio. HIGH priority makes Glide start it before normal-priority
		// loads.
		Glide.with(context)
				.load(uri)
				.override(resizeX, resizeY)
				.priority(Priority.HIGH)
				.fitCenter()
				.into(imageView);
	}

	public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
		// asGif decodes an animated drawable, so a GIF plays rather than showing its first frame.
		Glide.with(context)
				.asGif()
				.load(uri)
				.override(resizeX, resizeY)
				.priority(Priority.HIGH)
				.fitCenter()
				.into(imageView);
	}
}
