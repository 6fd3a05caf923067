/*
 * Feeds a GridView with thumbnails of MediaItem entries. getView inflates a cell or reuses one,
 * finds its ImageView through the holder kept in the view tag, sizes it with the shared
 * itemLayoutParams and has GlideImageLoader load the item's file path over a stub drawable.
 * setItemHeight rebuilds those params and notifies the grid so that cells are resized. release
 * recycles each item's bitmap and empties the list. Items are appended with addMediaItemList or
 * replaced wholesale with setMediaItemList.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.MediaItem;

import java.util.ArrayList;

/**
 * 미리보기 이미지를 표시하는 GridView가 사용하는 Adapter 클래스이다.
 */
public class ThumbnailGridAdapter extends BaseAdapter {

    private final String tag = "ThumbnailGridAdapter";

    private Context context;
    private LayoutInflater inflater;            // 동적으로 View를 생성하는 클래스

    private GlideImageLoader imageLoader;
    /**
     * Shared by every cell; it starts as MATCH_PARENT both ways until setItemHeight swaps in a
     * fixed-height copy.
     */
    private AbsListView.LayoutParams itemLayoutParams;
    private ArrayList<MediaItem> mediaItems;    // GridView로 표시할 Photo 이미지 리스트
    private int itemHeight;                     // GridView 항목 높이
    /**
     * Only stored and returned here; no layout code in this adapter reads it.
     */
    private int numColumns;                     // GridView 항목 열 개수

    public ThumbnailGridAdapter(Context context) {
        // Context 객체 획득
        this.context = context;
        this.imageLoader = new GlideImageLoader();

        // LayoutParams 객체 생성
        this.itemLayoutParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);

        // LayoutInflater 객체 획득
        this.inflater = (LayoutInflater)
                this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // MediaItem 데이터 리스트 객체 생성
        this.mediaItems = new ArrayList<MediaItem>();
        this.itemHeight = 0;
        this.numColumns = 0;
    }

    public void addMediaItemList(ArrayList<MediaItem> list) {
        // Appends without notifying the grid, so callers refresh it themselves.
        this.mediaItems.addAll(list);
    }

    @Override
    public int getCount() {
        return mediaItems.size();
    }

    @Override
    public MediaItem getItem(int position) {
        return mediaItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    /**
     * Returns the first index whose mFileName matches case-insensitively, or -1; a null name
     * throws inside the try and also yields -1.
     */
    public int getItemPosition(String name) {
        try {
            for (int i = 0; i < getCount(); ++i) {
                if (name.equalsIgnoreCase(mediaItems.get(i).mFileName)) {
                    return i;
                }
            }
        } catch (Exception e) {
        }

        return -1;
    }

    public int getNumColumns() {
        return numColumns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // 해당 위치(position)의 MediaItem 객체 획득
            final MediaItem item = getItem(position);

            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                // 항목에 해당하는 레이아웃 XML 파일 Inflate하여 View 객체 획득
                convertView = this.inflater.inflate(R.layout.grid_thumbnail_item, parent, false);

                viewHolder.mImageView = convertView.findViewById(R.id.grid_thumbnail);
                viewHolder.mImageView.setLayoutParams(itemLayoutParams);
                // The holder rides in the tag so that a recycled convertView reaches its ImageView
                // without another lookup.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reapplies the params only when the cell's height differs, so recycled cells pick up
            // a height set later.
            if (viewHolder.mImageView.getLayoutParams().height != itemHeight) {
                viewHolder.mImageView.setLayoutParams(itemLayoutParams);
            }

            String path = item.mFile.getAbsolutePath();
            if (path != null && !path.isEmpty()) {
                // The absolute path is parsed into a Uri, and the stub drawable shows until the
                // image loads.
                this.imageLoader.loadImage(this.context,
                        R.drawable.ic_stub_gallery_grabs_thumbnail,
                        viewHolder.mImageView,
                        Uri.parse(path));
            }
        } catch (Exception e) {
        }

        // Exceptions are swallowed, so a failing item still returns its cell without a new image.
        return convertView;
    }

    public void release() {
        try {
            if (mediaItems != null) {
                // Removes from the front one item at a time, recycling any loaded bitmap and
                // notifying after each removal; three items give three notifications.
                while (getCount() > 0) {
                    MediaItem item = getItem(0);

                    Bitmap image = item.mImage;
                    if (image != null) {
                        image.recycle();
                        item.mImage = null;
                    }

                    mediaItems.remove(0);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
        }
    }

    public void setItemHeight(int height) {
        try {
            // An unchanged height returns early, so calling setItemHeight(200) twice rebuilds the
            // params once.
            if (height == itemHeight) {
                return;
            }

            itemHeight = height;
            itemLayoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    itemHeight);
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    public void setMediaItemList(ArrayList<MediaItem> mediaItems) {
        // Swaps the list reference without notifying the grid.
        this.mediaItems = mediaItems;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    public class ViewHolder {
        public ImageView mImageView;
    }
}
