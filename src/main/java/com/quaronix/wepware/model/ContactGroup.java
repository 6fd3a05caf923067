/*
 * Plain holder for a contact group's id, account, title, integer visibility and deletion flags,
 * and its contacts.
 */
package com.quaronix.wepware.model;

import java.util.ArrayList;

public class ContactGroup {
	public Long mId;
	public int mIsGroupVisible;
	public String mAccountName;
	public String mAccountType;
	public String mTitle;
	public int mIsDeleted;
	public ArrayList<Contact> mContactList;
}
