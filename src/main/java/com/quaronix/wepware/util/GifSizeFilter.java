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

public class GifSizeFilter extends d.e.a.g.a_2 {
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
    public Set<d.e.a.c_2> constraintTypes() {
        return new HashSet<d.e.a.c_2>() {{
            //指定该过滤器只对GIF限制哦
            add(d.e.a.c_2.GIF);
        }};
    }

    @Override
    public com.zhihu.matisse.internal.entity.b_2 filter(Context context, Item item) {
        // Items outside the GIF constraint are passed through with no error.
        if (!a(context, item)) return null;
        Point size = d.e.a.h.c.d_2.getBitmapBound(context.getContentResolver(), item.getContentUri());
        //限制图片最小尺寸以及最大文件大小哦
        if (size.x >= maxWidth && size.y >= maxHeight && item.size <= maxSize) return null;
        return new com.zhihu.matisse.internal.entity.b_2(1, context.getString(R.string.error_gif, maxWidth, String.valueOf(d.e.a.h.c.d_2.getSizeInMB(maxSize))));
    }
}
