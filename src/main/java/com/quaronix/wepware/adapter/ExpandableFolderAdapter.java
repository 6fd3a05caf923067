/*
 * Feeds an ExpandableListView with two levels: each FolderGroup in folderGroups is a header row,
 * and the Folder objects in its mFolderList are that group's child rows. The list view asks
 * getGroupCount and getChildrenCount for sizes, then calls getGroupView and getChildView to build
 * or refill rows. Each of those reuses a recycled view through a holder stored in the view's tag.
 * Child rows pick their icon from the folder's mIsOpenAuth value, and tapping a group's name
 * toggles that group open or shut. Data arrives only through setFolderGroupList.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.FolderGroup;

import java.util.ArrayList;

public class ExpandableFolderAdapter extends BaseExpandableListAdapter {

    /**
     * Caches the three views of a group row, so a recycled row is refilled without looking its
     * views up again.
     */
    public class GroupViewHolder {
        public LinearLayout mGroupLayout;
        public ImageView mGroupIcon;
        public CustomTextView mGroupName;
    }

    /**
     * Child-row counterpart of GroupViewHolder, filled once when the row is inflated and read back
     * from the view tag afterwards.
     */
    public class ChildViewHolder {
        public LinearLayout mLayout;
        public ImageView mIcon;
        public CustomTextView mName;
    }

    private final String TAG = "ExpandableFolderListAdapter";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty and is then the caller's own list, not a copy, so later changes to that list
     * show up the next time rows are bound.
     */
    private ArrayList<FolderGroup> folderGroups;

    public ExpandableFolderAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        folderGroups = new ArrayList<>();
    }

    @Override
    public Folder getChild(int groupPosition, int childPosition) {

        // Any failure is swallowed and null comes back instead of an exception. Examples are an
        // out-of-range group or child position, or a group whose mFolderList is null.
        Folder folderItem = null;
        try {
            folderItem = getGroup(groupPosition).mFolderList.get(childPosition);
        } catch (Exception e) {
        }

        return folderItem;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids are positions within the group, so the same id repeats across groups and moves
        // when the list changes; hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        try {

            Folder folderItem = getChild(groupPosition, childPosition);

            ChildViewHolder childViewHolder = new ChildViewHolder();

            // Only a fresh row is inflated and wired to a new holder; a recycled row already
            // carries its holder in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_folder_item, parent, false);

                childViewHolder.mLayout = convertView.findViewById(R.id.layout_popup_folder_item);
                childViewHolder.mIcon = convertView.findViewById(R.id.popup_folder_item_icon);
                childViewHolder.mName = convertView.findViewById(R.id.popup_folder_item_name);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            // 폴더 아이콘 선택
            switch (folderItem.mIsOpenAuth) {

                // mIsOpenAuth picks the icon: 1 uses ic_popup_friend_folder, 2
                // ic_popup_private_folder, 3 ic_popup_shared_folder, and any other value, 0
                // included, ic_popup_folder.
                case 1: {
                    childViewHolder.mIcon.setImageResource(R.drawable.ic_popup_friend_folder);
                    break;
                }
                // 비공개
                case 2: {
                    childViewHolder.mIcon.setImageResource(R.drawable.ic_popup_private_folder);
                    break;
                }
                // 지정 공개
                case 3: {
                    childViewHolder.mIcon.setImageResource(R.drawable.ic_popup_shared_folder);
                    break;
                }
                default: {
                    childViewHolder.mIcon.setImageResource(R.drawable.ic_popup_folder);
                }
            }

            // The background is set on every bind, so a recycled row never keeps a colour from the
            // folder it showed before.
            convertView.setBackgroundColor(Color.WHITE);
            childViewHolder.mName.setText(folderItem.mName);

        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        int size = 0;
        try {
            // A bad group position, a null mFolderList or any other failure leaves the count at 0,
            // so the group simply shows no children.
            size = getGroup(groupPosition).mFolderList.size();
        } catch (Exception e) {
        }

        return size;
    }

    @Override
    public FolderGroup getGroup(int groupPosition) {

        // There is no range check here, so an out-of-range position throws
        // IndexOutOfBoundsException to the caller.
        return folderGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return folderGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {

        // Group ids are positions, like child ids, so they shift whenever the list changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {

        try {
            FolderGroup folderGroupItem = getGroup(groupPosition);

            GroupViewHolder groupViewHolder = new GroupViewHolder();

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.popup_folder_group_item, parent, false);

                groupViewHolder.mGroupLayout = convertView.findViewById(R.id.layout_popup_folder_group_item);
                groupViewHolder.mGroupIcon = convertView.findViewById(R.id.popup_folder_group_item_icon);
                groupViewHolder.mGroupName = convertView.findViewById(R.id.popup_folder_group_item_name);

                convertView.setTag(groupViewHolder);

            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }


            groupViewHolder.mGroupIcon.setVisibility(View.VISIBLE);

            String name = folderGroupItem.mName;
            // Null, empty, and the literal text "null" in any letter case, for example "NULL", all
            // fall back to the label_grab_memo_item_folder_group string.
            if ((name == null) || name.equalsIgnoreCase("null") || name.isEmpty()) {
                name = context.getString(R.string.label_grab_memo_item_folder_group);
            }

            groupViewHolder.mGroupName.setText(name);

            // 그룹이름 클릭
            final ExpandableListView listView = (ExpandableListView) parent;
            // The listener captures isExpanded from this bind: a tap on an expanded group
            // collapses it, otherwise it expands. The cast above needs parent to be an
            // ExpandableListView. If it is not, the cast throws, the catch absorbs it, and the
            // name shows but gets no click listener.
            groupViewHolder.mGroupName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isExpanded) {
                        //이미 펼쳐져 있으므로 닫아주기
                        listView.collapseGroup(groupPosition);
                    } else {
                        //펼쳐주기
                        listView.expandGroup(groupPosition);
                    }
                }
            });

        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        // Group and child ids are positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child row can be selected, whatever its folder.
        return true;
    }

    public void setFolderGroupList(ArrayList<FolderGroup> list) {

        // A null list is ignored and the current list is kept. A non-null list is stored as is,
        // and nothing here notifies the list view.
        if (list != null) {
            folderGroups = list;
        }
    }
}
