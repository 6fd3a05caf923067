/*
 * Plain holder for a group: ids, title, description, open flag, message and member counts kept as
 * strings, thumbnail URL and bitmap, and whether the user is a member.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class Group {
	public String mIdx;
	public String mAdminId;	
	public String mCreationDate;
	public String mTitle;
	public String mDescription;	 
	public int mIsOpen;
	public String mMessagesCnt; 
	public String mMemberCnt;	
	public String mThumbnailImgUrl;
	public Bitmap mImage;
	public boolean mIsMember;
}
