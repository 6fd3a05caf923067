package com.quaronix.wepware.util;

import android.content.Context;
import android.graphics.Point;

import com.quaronix.wepware.R;
import com.zhihu.matisse.internal.entity.Item;

import java.util.HashSet;
import java.util.Set;

/**
 * 一、该过滤器仅对gif图片有效;
 * 二、限制gif的最小高宽以及最大文件大小;
 */

public class GifSizeFilter extends com.zhihu.matisse.filter.Filter {
    /*** 图片最小宽度 */
    private int maxWidth;
    /*** 图片最小高度 */
    private int maxHeight;
    /*** 图片最大文件大小 */
    private int maxSize;

    public GifSizeFilter(int maxWidth, int maxHeight, int maxSize) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxSize = maxSize;
    }

    @Override
    public Set<com.zhihu.matisse.MimeType> constraintTypes() {
        return new HashSet<com.zhihu.matisse.MimeType>() {{
            //指定该过滤器只对GIF限制哦
            add(com.zhihu.matisse.MimeType.GIF);
        }};
    }

    @Override
    public com.zhihu.matisse.internal.entity.IncapableCause filter(Context context, Item item) {
        // Items outside the GIF constraint are passed through with no error.
        if (!needFiltering(context, item)) return null;
        Point size = com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        //限制图片最小尺寸以及最大文件大小哦
        if (size.x >= maxWidth && size.y >= maxHeight && item.size <= maxSize) return null;
        return new com.zhihu.matisse.internal.entity.IncapableCause(1, context.getString(R.string.error_gif, maxWidth, String.valueOf(com.zhihu.matisse.internal.utils.PhotoMetadataUtils.getSizeInMB(maxSize))));
    }
}
