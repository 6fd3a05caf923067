// Stands in for Matisse's com.zhihu.matisse.internal.utils.PhotoMetadataUtils (image picker
// library): the image size and file size helpers util/GifSizeFilter calls.
package com.zhihu.matisse.internal.utils;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.InputStream;

public final class PhotoMetadataUtils {

    private PhotoMetadataUtils() {
    }

    /** Width and height of the image, read from its header only; 0 x 0 when it can't be read. */
    public static Point getBitmapBound(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            return new Point(options.outWidth, options.outHeight);
        } catch (Exception e) {
            return new Point(0, 0);
        }
    }

    /** The size in MB, to one decimal. */
    public static float getSizeInMB(long sizeInBytes) {
        return Math.round(sizeInBytes * 10f / 1024 / 1024) / 10f;
    }
}
