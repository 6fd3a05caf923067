/*
 * Matisse picker filter that rejects GIF items below a minimum width and height or above a maximum
 * byte size. constraintTypes limits it to GIFs, and filter returns null to accept an item or an
 * IncapableCause carrying the localized error text.
 */
package com.quaronix.wepware.util;

import android.content.Context;
import android.graphics.Point;

import com.quaronix.wepware.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 一、该过滤器仅对gif图片有效;
 * 二、限制gif的最小高宽以及最大文件大小;
 */

public class GifSizeFilter extends Filter {
    /*** 图片最小宽度 */
    private int minWidth;
    /*** 图片最小高度 */
    private int minHeight;
    /*** 图片最大文件大小 */
    private int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSize) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSize;
    }

    @Override
    public Set<MimeType> constraintTypes() {
        return new HashSet<MimeType>() {{
            //指定该过滤器只对GIF限制哦
            add(MimeType.GIF);
        }};
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) return null;
        Point size = PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        //限制图片最小尺寸以及最大文件大小哦
        if (size.x >= minWidth && size.y >= minHeight && item.size <= maxSize) return null;
        // The message shows minWidth and maxSize converted to megabytes, but not minHeight.
        return new IncapableCause(1, context.getString(R.string.error_gif, minWidth, String.valueOf(PhotoMetadataUtils.getSizeInMB(maxSize))));
    }
}
