/*
 * Pairs an integer icon with a name for one popup menu entry.
 */
package com.quaronix.wepware.model;

public class PopupMenuItem {
	public int mMenuItemIcon;
	public String mMenuItemName;
	
	public PopupMenuItem(int itemIcon, String itemName) {
		super();
		mMenuItemIcon = itemIcon;
		mMenuItemName = itemName;
	}
}
