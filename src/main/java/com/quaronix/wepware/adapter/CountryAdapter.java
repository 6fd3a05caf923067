/*
 * Shows CodeItem rows (a name and a count) in a plain list that can be narrowed by keyword.
 * allItems holds every country and countryItems holds the rows on screen. The two point to one
 * list until filterCountries builds a separate filtered list, and addCountryCntList or
 * setCountryCntList point them at one list again. None of these methods calls
 * notifyDataSetChanged, so the caller must.
 */
package com.quaronix.wepware.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaronix.wepware.R;
import com.quaronix.wepware.core.CustomTextView;
import com.quaronix.wepware.model.CodeItem;
import com.quaronix.wepware.util.CommonUtil;

import java.util.ArrayList;

/**
 * Country list adapter: each row shows a country name and its number of users.
 */
public class CountryAdapter extends BaseAdapter {

    public class CountryViewHolder {
        public CustomTextView mName;
        public CustomTextView mCount;
    }

    private final String TAG = "CountryAdapter";

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<CodeItem> countryItems;
    private ArrayList<CodeItem> allItems;

    public CountryAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both fields start as one shared empty list, so the first addCountryCntList fills what is
        // shown.
        countryItems = allItems = new ArrayList<>();
    }

    public void addCountryCntList(ArrayList<CodeItem> list) {
        // After setCountryCntList, allItems is the caller's own list, so this appends into it.
        allItems.addAll(list);
        // Drops any active filter, so after adding items every country shows again.
        countryItems = allItems;
    }

    /**
     * Shows only the countries whose name contains the keyword; an empty keyword shows them all.
     */
    public void filterCountries(String keyword) {
        // A new list each call leaves allItems whole, so a later, wider keyword can bring back
        // rows an earlier one hid.
        countryItems = new ArrayList<>();
        for (CodeItem item : allItems) {
            if (CommonUtil.isMatch(item.mName, keyword)) {
                countryItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return countryItems.size();
    }

    @Override
    public CodeItem getItem(int position) {
        return countryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            CountryViewHolder countryViewHolder;

            if (convertView == null) {
                countryViewHolder = new CountryViewHolder();
                convertView = inflater.inflate(R.layout.country_item, parent, false);

                countryViewHolder.mName = convertView.findViewById(R.id.country_item_name);
                countryViewHolder.mCount = convertView.findViewById(R.id.country_item_count);

                convertView.setTag(countryViewHolder);
            } else {
                countryViewHolder = (CountryViewHolder) convertView.getTag();
            }

            CodeItem countryItem = getItem(position);
            countryViewHolder.mName.setText(countryItem.mName);
            // The count is turned into a String first, since setText(int) would treat the number
            // as a string resource id.
            countryViewHolder.mCount.setText(Integer.toString(countryItem.mCount));
        } catch (Exception e) {
        }

        return convertView;
    }

    public void setCountryCntList(ArrayList<CodeItem> list) {
        // Holds the caller's list without copying it and clears any filter.
        countryItems = allItems = list;
    }
}
