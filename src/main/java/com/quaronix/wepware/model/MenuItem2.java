package com.quaronix.wepware.model;

/**
 * A menu entry made of an icon and a name.
 */
public class MenuItem2 {
	public int mMenuItemIcon;
	public String mMenuItemName;
	
	/**
	 * The icon is stored as an int, separate from the display name.
	 */
	public MenuItem2(int itemIcon, String itemName) {
		super();
		mMenuItemIcon = itemIcon;
		mMenuItemName = itemName;
	}
}
