/*
 * Binds a flat list of Folder objects to rows of a layout chosen by the caller. Each row gets an
 * icon and background from the folder's mIsOpenAuth, and the folder name as text. Rows are
 * recycled through a holder kept in the view tag. The list is supplied by setFolderItemList and
 * emptied by release.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.Folder;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {

    public class FolderViewHolder {
        public ImageView mIcon;
        public CustomTextView mName;
    }

    private final String TAG = "FolderAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Inflated for every row, so this layout must contain views with the ids
     * popup_folder_item_icon and popup_folder_item_name that the holder looks up.
     */
    private int layoutId;
    private ArrayList<Folder> folderItems;

    public FolderAdapter(Context context, int resourceId) {
        this.context = context;
        layoutId = resourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        folderItems = new ArrayList<>();
    }

    @Override
    public int getCount() {

        return folderItems.size();
    }

    @Override
    public Folder getItem(int position) {

        return folderItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            FolderViewHolder folderViewHolder;

            if (convertView == null) {
                folderViewHolder = new FolderViewHolder();
                convertView = inflater.inflate(layoutId, parent, false);

                folderViewHolder.mIcon = convertView.findViewById(R.id.popup_folder_item_icon);
                folderViewHolder.mName = convertView.findViewById(R.id.popup_folder_item_name);

                convertView.setTag(folderViewHolder);
            } else {
                folderViewHolder = (FolderViewHolder) convertView.getTag();
            }

            Folder folderItem = getItem(position);

            // 폴더 아이콘 선택
            switch (folderItem.mIsOpenAuth) {

                // This switch has one more case than the one in ExpandableFolderAdapter. Value 4
                // shows ic_popup_folder_group on a light grey background. Every other case sets
                // white, so a recycled grey row turns white again.
                case 1: {
                    folderViewHolder.mIcon.setImageResource(R.drawable.ic_popup_friend_folder);
                    convertView.setBackgroundColor(Color.WHITE);
                    break;
                }
                // 비공개
                case 2: {
                    folderViewHolder.mIcon.setImageResource(R.drawable.ic_popup_private_folder);
                    convertView.setBackgroundColor(Color.WHITE);
                    break;
                }
                // 지정 공개
                case 3: {
                    folderViewHolder.mIcon.setImageResource(R.drawable.ic_popup_shared_folder);
                    convertView.setBackgroundColor(Color.WHITE);
                    break;
                }
                case 4: {
                    folderViewHolder.mIcon.setImageResource(R.drawable.ic_popup_folder_group);
                    convertView.setBackgroundColor(Color.LTGRAY);
                    break;
                }
                default: {
                    folderViewHolder.mIcon.setImageResource(R.drawable.ic_popup_folder);
                    convertView.setBackgroundColor(Color.WHITE);
                }
            }

            folderViewHolder.mName.setText(folderItem.mName);

        } catch (Exception e) {
        }

        return convertView;
    }

    public void release() {

        // Removing the list from itself empties it. Because setFolderItemList stores the caller's
        // list, that caller's list is emptied too. Nothing is notified here.
        folderItems.removeAll(folderItems);
    }

    public void setFolderItemList(ArrayList<Folder> list) {

        // Stored by reference with no null check, and getCount calls size on it, so the list must
        // not be null.
        folderItems = list;
    }
}
