/*
 * Shows groups as rows with a checkbox, a thumbnail and a title, and records which groups the user
 * has ticked. Each row's checkbox listener writes to checkedMap, keyed by the group's mIdx with
 * its title as the value. getView reads that map back to set each box, so ticks survive row
 * recycling and scrolling. Callers read the selection through getCheckedList and free thumbnail
 * bitmaps through release.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.core.GlideImageLoader;
import com.quaronix.wepware.model.Group;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupListAdapter extends BaseAdapter {

    public class GroupItemViewHolder {
        public CheckBox mCheckBox;
        public ImageView mIcon;
        public CustomTextView mName;
    }

    private final String TAG = "GroupAdapter";

    private Context context;
    private LayoutInflater inflater;
    private GlideImageLoader imageLoader;
    private ArrayList<Group> groupItems;
    /**
     * Holds only ticked groups; unticking removes the entry. Two groups with the same mIdx share
     * one entry.
     */
    private HashMap<String, String> checkedMap; // 그룹아이디, 그룹이름

    public GroupListAdapter(Context context) {

        this.context = context;
        imageLoader = new GlideImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        groupItems = new ArrayList<>();
        checkedMap = new HashMap<>();
    }

    public void addGroupItemList(ArrayList<Group> list) {

        // Appends to the current list, which is the caller's own list after setGroupItemList.
        groupItems.addAll(list);
    }

    public HashMap<String, String> getCheckedList() {

        // Returns the live map, not a copy. The caller sees later ticks, and its own edits change
        // which boxes show as ticked on the next bind.
        return checkedMap;
    }

    @Override
    public int getCount() {

        return groupItems.size();
    }

    @Override
    public Group getItem(int position) {

        return groupItems.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            final Group groupItem = getItem(position);

            GroupItemViewHolder groupItemViewHolder = new GroupItemViewHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_group_item, parent, false);

                groupItemViewHolder.mCheckBox = convertView.findViewById(R.id.popup_group_item_checkbox);
                groupItemViewHolder.mIcon = convertView.findViewById(R.id.popup_group_item_icon);
                groupItemViewHolder.mName = convertView.findViewById(R.id.popup_group_item_name);

                convertView.setTag(groupItemViewHolder);
            } else {
                groupItemViewHolder = (GroupItemViewHolder) convertView.getTag();
            }

            groupItemViewHolder.mName.setText(groupItem.mTitle);

            if ((groupItem.mThumbnailImgUrl != null) && !groupItem.mThumbnailImgUrl.isEmpty()) {
                // Loads the thumbnail URL into the icon with the stub drawable as placeholder.
                imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_thumbnail, groupItemViewHolder.mIcon, Uri.parse(groupItem.mThumbnailImgUrl));
            } else {
                // With no thumbnail URL the row's earlier load is dropped and the stub shown, so a
                // recycled row does not keep the previous group's image.
                imageLoader.loadImage(context, R.drawable.ic_stub_gallery_grabs_thumbnail, groupItemViewHolder.mIcon, null);
            }

            // The listener is replaced before setChecked below, because setChecked on a recycled
            // box fires whatever listener it holds. An old listener would put or remove the
            // previous group's mIdx. With this one in place, the call only restates this group's
            // own entry.
            groupItemViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        checkedMap.put(groupItem.mIdx, groupItem.mTitle);
                    } else {
                        checkedMap.remove(groupItem.mIdx);
                    }
                }
            });

            // True only when this group's mIdx is a key, so an empty map leaves every box
            // unticked.
            boolean isChecked = (!checkedMap.isEmpty() && checkedMap.containsKey(groupItem.mIdx));
            groupItemViewHolder.mCheckBox.setChecked(isChecked);
            groupItemViewHolder.mCheckBox.setVisibility(View.VISIBLE);

        } catch (Exception e) {
        }

        return convertView;
    }

    public void release() {

        try {

            if (groupItems != null) {
                // Takes items off the head one at a time: it recycles each group's mImage bitmap
                // and nulls it, then removes the item. It notifies the list after every removal.
                // Any exception ends the loop and leaves the remaining items in place.
                while (getCount() > 0) {

                    Group groupItem = getItem(0);

                    if (groupItem.mImage != null) {
                        groupItem.mImage.recycle();
                        groupItem.mImage = null;
                    }

                    groupItems.remove(0);
                    notifyDataSetChanged();
                }
            }

        } catch (Exception e) {
        }
    }

    public void setGroupItemList(ArrayList<Group> list) {

        // Replaces the list by reference. checkedMap is not cleared, so a tick carries over to any
        // group in the new list with the same mIdx.
        groupItems = list;
    }
}
