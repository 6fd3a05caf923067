// Stands in for Matisse's com.zhihu.matisse.internal.entity.IncapableCause (image picker library):
// why a filter refuses an item, shown to the user.
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

public class IncapableCause {

    private final String mMessage;

    // Every form (toast, dialog, none) is shown as a Toast here.
    public IncapableCause(int form, String message) {
        mMessage = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
    }
}
