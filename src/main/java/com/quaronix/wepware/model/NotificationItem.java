/*
 * Plain holder for one notification: sender and user, the content it refers to, its text and
 * images, like and reply data, read and confirm state, and timestamps with timezone. Reply and
 * like counts and mIsConfirmed are strings, while mIsRead and mIsOpen are ints; nothing here
 * converts them.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class NotificationItem {	
	public String mIdx;
	public String mEncIdx;
	public String mSenderId;
	
	public String mUserIdx;
	public String mUserId; 
	public String mUserName;
	
	public String mUserProfileImgUrl;	
	public Bitmap mUserProfileImage;
	
	public String mNotificationType;
	public String mContentIdx;
	public String mContentType;
	public int mRefType;
	
	public String mSiteUrl;
	public String mSiteUrlTitle;
	public String mDescription;
	public String mRawText;
	
	public String mThumbnailImgUrl;
	public String mOrgImgUrl;
	public int mTileCnt;
	public int mIsOpen;
	public String mReplyCnt;
	public String mLikeCnt;
	public boolean mIsLike;
	
	public String mIsConfirmed;
	public String mConfirmDate;
	
	public String mComment;
	public int mIsRead;
	
	public String mCreateTime;
	public String mUpdateTime;
	public String mId;
	public String mGmtTimezone;
	
	public Bitmap mImage;
	
	public String mOpenMemoIdx;	
	public String mBindFirstContentType;
	public String mReceiverId;
}
