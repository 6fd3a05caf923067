/*
 * Shows images in a list, one row per MediaItem, loading each row's URL into its ImageView. Items
 * arrive only through loadImage, which appends one image item per call and refreshes the list.
 * release removes them all again.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.MediaItem;
import com.quaronix.wepware.util.MediaUtils;

import java.util.ArrayList;

public class ImageViewerAdapter extends BaseAdapter {

    public class ImageViewHolder {
        public ImageView mImageView;
    }

    private final String TAG = "ImageViewerAdapter";

    private Context context;
    private LayoutInflater inflater;
    private Handler handler;
    private GlideImageLoader imageLoader;
    private ArrayList<MediaItem> items;
    private int position;

    public ImageViewerAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        imageLoader = new GlideImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public MediaItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            MediaItem mediaItem = getItem(position);

            ImageViewHolder imageViewHolder = new ImageViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_image_viewer_item, parent, false);

                imageViewHolder.mImageView = convertView.findViewById(R.id.gallery_image_viewer);

                convertView.setTag(imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) convertView.getTag();
            }

            // A null or empty URL skips the load; otherwise the stub drawable shows until the
            // image arrives.
            if ((mediaItem.mImageUrl != null) && !mediaItem.mImageUrl.isEmpty()) {
                imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_thumbnail, imageViewHolder.mImageView, Uri.parse(mediaItem.mImageUrl));
            }

        } catch (Exception e) {
        }

        return convertView;
    }

    public void loadImage(int position, String imageUrl) {

        try {
            this.position = position;

            MediaItem mediaItem = new MediaItem();
            mediaItem.mImageUrl = imageUrl;
            // Every item added here is an image.
            mediaItem.mMediaType = MediaUtils.MEDIA_TYPE_IMAGE;
            // Always appended at the end, whatever position was passed; position is only stored in
            // the field, never used as a list index.
            items.add(mediaItem);
            // Redraws the list so the new row appears at once.
            notifyDataSetChanged();

        } catch (Exception e) {
        }
    }

    public void release() {

        try {

            if (items != null && !items.isEmpty()) {
                // Removes the current head item on each pass and notifies after each removal,
                // until nothing is left. Any exception stops it part way.
                while (getCount() > 0) {
                    items.remove(getItem(0));
                    notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
        }
    }
}
