/*
 * Shows SharedFolder rows in a plain list: each row has the folder name, the owner name and the
 * owner's round profile picture. Rows are bound through a view holder kept in each row's tag. The
 * picture is loaded by GlideImageLoader over a placeholder. addSubscriptionFeedFolderItemList
 * appends to the list and setSubscriptionFeedFolderItemList replaces it. Neither method calls
 * notifyDataSetChanged, so the caller must call it before the list shows the change.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.SharedFolder;

import java.util.ArrayList;

/**
 * Subscribed folder list adapter: each row shows the folder name and its owner.
 */
public class SubscriptionFolderAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag, so a recycled row reuses its three views without another lookup.
     */
    public class FolderViewHolder {
        public ImageView mOwnerImage;
        public CustomTextView mName;
        public CustomTextView mOwnerName;
    }

    private final String TAG = "SubscriptionFolderAdapter";

    private Context context;
    private LayoutInflater inflater;
    private GlideImageLoader imageLoader;
    private ArrayList<SharedFolder> folderItems;

    /**
     * The loader is made once here and shared by every row this adapter binds.
     */
    public SubscriptionFolderAdapter(Context context) {
        this.context = context;
        imageLoader = new GlideImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        folderItems = new ArrayList<>();
    }

    public void addSubscriptionFeedFolderItemList(ArrayList<SharedFolder> list) {
        // Appends to the current list, which after setSubscriptionFeedFolderItemList is the
        // caller's own list.
        folderItems.addAll(list);
    }

    @Override
    public int getCount() {
        return folderItems.size();
    }

    @Override
    public SharedFolder getItem(int position) {
        return folderItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions; the adapter does not report them as stable.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            FolderViewHolder folderViewHolder;

            if (convertView == null) {
                folderViewHolder = new FolderViewHolder();
                convertView = inflater.inflate(R.layout.subscription_folder_item, parent, false);

                folderViewHolder.mOwnerImage = convertView.findViewById(R.id.subscription_folder_item_owner_image);
                folderViewHolder.mName = convertView.findViewById(R.id.subscription_folder_item_name);
                folderViewHolder.mOwnerName = convertView.findViewById(R.id.subscription_folder_item_owner_name);

                convertView.setTag(folderViewHolder);
            } else {
                folderViewHolder = (FolderViewHolder) convertView.getTag();
            }

            SharedFolder folderItem = getItem(position);
            folderViewHolder.mName.setText(folderItem.mFolderName);
            folderViewHolder.mOwnerName.setText(folderItem.mOwnerName);

            // The placeholder is reset on every bind, so a recycled row does not show the previous
            // owner's picture.
            folderViewHolder.mOwnerImage.setImageResource(R.drawable.ic_stub_gallery_grabs_profile);
            // A null or empty URL keeps the placeholder; any other value is parsed as a Uri and
            // loaded as a circle.
            if ((folderItem.mOwnerProfileImgUrl != null) && !folderItem.mOwnerProfileImgUrl.isEmpty()) {
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, folderViewHolder.mOwnerImage, Uri.parse(folderItem.mOwnerProfileImgUrl));
            }
        } catch (Exception e) {
        }

        return convertView;
    }

    public void setSubscriptionFeedFolderItemList(ArrayList<SharedFolder> list) {
        // The list is kept by reference, not copied.
        folderItems = list;
    }
}
