// Stands in for Matisse's com.zhihu.matisse.internal.entity.Item (image picker library): a chosen
// item as a filter sees it.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {

    public final String mimeType;
    public final long size;
    private final Uri uri;

    /**
     * Takes the uri as given; Matisse derives it from a media-store id instead.
     */
    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
