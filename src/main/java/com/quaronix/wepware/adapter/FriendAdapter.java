/*
 * Binds UserProfile rows to a layout chosen by the caller. Each row shows the user name, a round
 * profile picture loaded by GlideImageLoader over a placeholder, and a checkbox. Ticks are
 * recorded in checkedMap and read back each time a row is bound. addFriendItemList appends to the
 * list and setFriendItemList replaces it. Neither method refreshes the view, so the caller calls
 * notifyDataSetChanged afterwards.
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
import com.quaronix.wepware.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Friend list adapter; the row layout is passed in and must contain friend_item_checkbox,
 * friend_item_image and friend_item_name. A row that only picks a friend hides its checkbox.
 */
public class FriendAdapter extends BaseAdapter {

    public class FriendViewHolder {
        public CheckBox mCheckBox;
        public ImageView mImage;
        public CustomTextView mName;
    }

    private final String TAG = "FriendAdapter";

    private Context context;
    private LayoutInflater inflater;
    private int layoutId;
    private GlideImageLoader imageLoader;
    private ArrayList<UserProfile> friendItems;
    /**
     * Ticked friends keyed by mUserId; selection follows the id, not the row position.
     */
    private HashMap<String, String> checkedMap; // 사용자아이디, 사용자이름

    /**
     * resourceId is inflated for every row, so any layout passed in needs the three view ids read
     * in getView.
     */
    public FriendAdapter(Context context, int resourceId) {
        this.context = context;
        layoutId = resourceId;
        imageLoader = new GlideImageLoader();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        friendItems = new ArrayList<>();
        checkedMap = new HashMap<>();
    }

    public void addFriendItemList(ArrayList<UserProfile> list) {
        // Appends to whichever list is current, including a list handed in through
        // setFriendItemList.
        friendItems.addAll(list);
    }

    public HashMap<String, String> getCheckedList() {
        // The live map is returned, so later ticks appear in it and the caller's changes affect
        // what getView shows.
        return checkedMap;
    }

    @Override
    public int getCount() {
        return friendItems.size();
    }

    @Override
    public UserProfile getItem(int position) {
        return friendItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final UserProfile friendItem = getItem(position);

            FriendViewHolder friendViewHolder;

            if (convertView == null) {
                friendViewHolder = new FriendViewHolder();
                convertView = inflater.inflate(layoutId, parent, false);

                friendViewHolder.mCheckBox = convertView.findViewById(R.id.friend_item_checkbox);
                friendViewHolder.mImage = convertView.findViewById(R.id.friend_item_image);
                friendViewHolder.mName = convertView.findViewById(R.id.friend_item_name);

                convertView.setTag(friendViewHolder);
            } else {
                friendViewHolder = (FriendViewHolder) convertView.getTag();
            }

            friendViewHolder.mName.setText(friendItem.mUserName);

            // The placeholder is set first, so a recycled row never keeps the previous friend's
            // picture, whether or not a URL follows.
            friendViewHolder.mImage.setImageResource(R.drawable.ic_stub_gallery_grabs_profile);
            // A null or empty URL leaves the placeholder in place; only a non-empty one is parsed
            // and loaded.
            if ((friendItem.mUserImageUrl != null) && !friendItem.mUserImageUrl.isEmpty()) {
                imageLoader.loadCircleImage(context, R.drawable.ic_stub_gallery_grabs_profile, friendViewHolder.mImage, Uri.parse(friendItem.mUserImageUrl));
            }

            // The listener is replaced before setChecked, so a recycled checkbox does not change
            // the previous friend's entry.
            friendViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedMap.put(friendItem.mUserId, friendItem.mUserName);
                    } else {
                        checkedMap.remove(friendItem.mUserId);
                    }
                }
            });
            // If the state changes, this fires the listener set just above, which only writes this
            // friend's own entry.
            friendViewHolder.mCheckBox.setChecked(checkedMap.containsKey(friendItem.mUserId));
        } catch (Exception e) {
        }

        return convertView;
    }

    public void setFriendItemList(ArrayList<UserProfile> list) {
        // Stored as given, not copied, and the view is not notified; ticks in checkedMap stay,
        // keyed by user id.
        friendItems = list;
    }
}
