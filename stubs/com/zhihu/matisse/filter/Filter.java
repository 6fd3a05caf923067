// Stands in for Matisse's com.zhihu.matisse.filter.Filter (image picker library): a check a chosen
// item must pass (util/GifSizeFilter extends it).
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

public abstract class Filter {

    /** The MIME types this filter checks. */
    protected abstract Set<MimeType> constraintTypes();

    /** Null when the item passes, else why it is refused. */
    public abstract IncapableCause filter(Context context, Item item);

    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.toString().equals(item.mimeType)) return true;
        }
        return false;
    }
}
