// Stands in for Matisse's com.zhihu.matisse.Matisse (image picker library). There is no grid of
// its own here: the selection is made in the platform's picker (ACTION_GET_CONTENT), and the
// chosen items are read back from its result, refusing those a filter of the selection refuses.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    // The context, filters and maxSelectable of the last selection started, to read its result.
    static Context sContext;
    static List<Filter> sFilters = new ArrayList<>();
    static int sMaxSelectable;

    private static Intent sData;
    private static List<Uri> sUris;

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        // mediaTypeExclusive is ignored; Matisse's grid then forbids mixing images and videos.
        return new SelectionCreator(mActivity, mimeTypes);
    }

    /**
     * The chosen items that the selection's filters accept, up to its maxSelectable; a refused
     * item's cause is shown.
     */
    public static List<Uri> obtainResult(Intent data) {
        // Read once per result, so a refusal is shown once when both obtain methods are called.
        if (data != sData) {
            sData = data;
            sUris = new ArrayList<>();
            // Reads the statics forResult set; Matisse's obtainResult takes everything from data
            // alone.
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount() && sUris.size() < sMaxSelectable; i++) {
                    // Filters run after the choice, not during it as in Matisse's grid; items past
                    // maxSelectable are dropped.
                    if (accepts(clip.getItemAt(i).getUri())) sUris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null && accepts(data.getData())) {
                sUris.add(data.getData());
            }
        }
        return sUris;
    }

    /** A file path per item of obtainResult: its own file, or a copy in the cache dir. */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : column(uri, MediaStore.MediaColumns.DATA);
            if (path == null) {
                String name = column(uri, OpenableColumns.DISPLAY_NAME);
                File file = new File(sContext.getCacheDir(), name != null ? name : Integer.toHexString(uri.hashCode()));
                try (InputStream in = sContext.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    path = file.getPath();
                } catch (Exception e) {
                }
            }
            paths.add(path);
        }
        return paths;
    }

    // Items whose size can't be read are accepted unchecked.
    private static boolean accepts(Uri uri) {
        String size = column(uri, OpenableColumns.SIZE);
        if (size == null) return true;
        Item item = new Item(uri, sContext.getContentResolver().getType(uri), Long.parseLong(size));
        for (Filter filter : sFilters) {
            IncapableCause cause = filter.filter(sContext, item);
            if (cause != null) {
                IncapableCause.handleCause(sContext, cause);
                return false;
            }
        }
        return true;
    }

    private static String column(Uri uri, String column) {
        try (Cursor cursor = sContext.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
        }
        return null;
    }
}
