/*
 * Plain data holder for one comment: author ids, name, profile image URL and bitmap, time with
 * timezone, text and reply fields. Other code fills these fields.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class Comment {
	public String mIdx;
	public String mUserIdx;
	public String mUserId;
	public String mUserName;
	public String mUserProfileImgUrl;
	
	public Bitmap mUserProfileImage;
	public String mCreateTime;
	public String mGmtTimezone;
	public String mDescription;
	public boolean bRereply;
	public int nReReplyCount;
}
