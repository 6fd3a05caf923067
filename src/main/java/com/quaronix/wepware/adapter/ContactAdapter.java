/*
 * Binds ContactGroup sections, each holding an mContactList, to an ExpandableListView: each group
 * row shows its title and contact count, and each child row shows a name, a number and a checkbox.
 * setContactGroupList swaps in the data, and the caller refreshes the view. Tick state lives only
 * in checkedMap, not in the rows. Each child row reads its checkbox from that map when it is
 * bound, so ticks survive view recycling and list replacement. getCheckedList hands that same map
 * to the caller.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.Contact;
import com.quaronix.wepware.model.ContactGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Adapter for a two-level list of contact groups (sections) and their contacts, each contact with
 * a checkbox. Ticked contacts are kept by phone number.
 */
public class ContactAdapter extends BaseExpandableListAdapter {

    /**
     * Stored as the group row's tag, so a recycled row reuses its views without calling
     * findViewById again.
     */
    public class GroupViewHolder {
        public CustomTextView mGroupName;
    }

    /**
     * Stored as the child row's tag, so a recycled row reuses its checkbox and text views without
     * another lookup.
     */
    public class ChildViewHolder {
        public CheckBox mCheckBox;
        public CustomTextView mName;
        public CustomTextView mNumber;
    }

    private final String TAG = "ContactAdapter";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ContactGroup> contactGroups;
    /**
     * Not cleared by setContactGroupList, so a contact in a new list shows as ticked if its number
     * was ticked before. Two contacts with the same number share one entry: ticking either one
     * shows both as ticked, and the stored name is that of the last one ticked.
     */
    private HashMap<String, String> checkedMap; // 전화번호, 이름

    public ContactAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactGroups = new ArrayList<>();
        checkedMap = new HashMap<>();
    }

    public HashMap<String, String> getCheckedList() {
        // The live map is returned, so the caller sees later ticks.
        return checkedMap;
    }

    /**
     * A bad position throws from ArrayList.get; getChildView and getGroupView run inside try
     * blocks that catch it.
     */
    @Override
    public Contact getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).mContactList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            final Contact contactItem = getChild(groupPosition, childPosition);

            ChildViewHolder childViewHolder;

            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                // attachToRoot is false because the list attaches the returned row itself.
                convertView = inflater.inflate(R.layout.contact_item, parent, false);

                childViewHolder.mCheckBox = convertView.findViewById(R.id.contact_item_checkbox);
                childViewHolder.mName = convertView.findViewById(R.id.contact_item_name);
                childViewHolder.mNumber = convertView.findViewById(R.id.contact_item_number);

                convertView.setTag(childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag();
            }

            childViewHolder.mName.setText(contactItem.mDisplayName);
            childViewHolder.mNumber.setText(contactItem.mNumber);

            // The listener is replaced before setChecked, so a recycled checkbox does not change
            // the previous contact's entry.
            childViewHolder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedMap.put(contactItem.mNumber, contactItem.mDisplayName);
                    } else {
                        checkedMap.remove(contactItem.mNumber);
                    }
                }
            });
            // When the state changes, setChecked fires the listener set just above, and that
            // listener only writes this contact's own entry. The map is therefore the one source
            // of the tick state.
            childViewHolder.mCheckBox.setChecked(checkedMap.containsKey(contactItem.mNumber));
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // For example, a group whose mContactList holds 3 contacts gives 3 child rows.
        return getGroup(groupPosition).mContactList.size();
    }

    @Override
    public ContactGroup getGroup(int groupPosition) {
        return contactGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return contactGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            ContactGroup contactGroup = getGroup(groupPosition);

            GroupViewHolder groupViewHolder;

            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = inflater.inflate(R.layout.contact_group_item, parent, false);

                groupViewHolder.mGroupName = convertView.findViewById(R.id.contact_group_item_name);

                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            // The title is followed by the number of contacts in the group, e.g. "ㄱ (3)".
            groupViewHolder.mGroupName.setText(String.format(Locale.getDefault(), "%s (%d)",
                    contactGroup.mTitle, contactGroup.mContactList.size()));
        } catch (Exception e) {
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The list is stored as given, not copied, and no notifyDataSetChanged is called here. The
     * caller must call it so the list redraws.
     */
    public void setContactGroupList(ArrayList<ContactGroup> list) {
        contactGroups = list;
    }
}
