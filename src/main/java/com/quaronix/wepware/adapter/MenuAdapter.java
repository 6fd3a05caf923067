/*
 * Displays popup menu entries, each a PopupMenuItem with an icon resource id and a name, in the
 * order addItem received them. Each row is inflated once from popup_menu_item and then refilled
 * through the holder kept in its tag.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.PopupMenuItem;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    public class MenuViewHolder {
        public ImageView mIcon;
        public CustomTextView mName;
    }

    private final String TAG = "MenuAdapter";

    /**
     * Protected, so subclasses can inflate rows and reach the items directly.
     */
    protected LayoutInflater inflater;
    protected ArrayList<PopupMenuItem> items;

    public MenuAdapter(Context context) {

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
    }

    public void addItem(PopupMenuItem menuItem) {

        // Appends to the end, so rows appear in add order. Nothing here calls
        // notifyDataSetChanged, so items added after the list is shown appear only on its next
        // refresh.
        items.add(menuItem);
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public PopupMenuItem getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            MenuViewHolder menuViewHolder;

            if (convertView == null) {
                menuViewHolder = new MenuViewHolder();
                convertView = inflater.inflate(R.layout.popup_menu_item, parent, false);

                menuViewHolder.mIcon = convertView.findViewById(R.id.popup_menu_item_icon);
                menuViewHolder.mName = convertView.findViewById(R.id.popup_menu_item_name);

                convertView.setTag(menuViewHolder);
            } else {
                menuViewHolder = (MenuViewHolder) convertView.getTag();
            }

            PopupMenuItem menuItem = items.get(position);

            // mMenuItemIcon is used as a drawable resource id. An unknown id throws, and the catch
            // absorbs it before the name is set.
            menuViewHolder.mIcon.setImageResource(menuItem.mMenuItemIcon);
            menuViewHolder.mName.setText(menuItem.mMenuItemName);

        } catch (Exception e) {
        }

        return convertView;
    }
}
