/*
 * Plain holder for one post: author, folder, content and link text, tags, like and reply state,
 * image size and URLs, tile data, and timestamps with timezone.
 */
package com.quaronix.wepware.model;

import android.graphics.Bitmap;

public class Post {
	public String mIdx;
	public String mEncIdx;
	public String mUserIdx;
	public String mUserId;
	public String mUserName;
	public String mUserProfileImgUrl;
	public Bitmap mUserProfileImage;
	public String mContentType;
	public String mFolderIdx;
	public String mFolderName;
	public String mSiteUrl;
	public String mSiteUrlTitle;
	public String mDescription;
	public String mDescriptionForList;
	public String mRawText;
	public String mLinkCode;
	public String mTagList;
	
	/**
	 * Both are final, so every Post carries share type 1 and order 0, and neither can be set per
	 * post.
	 */
	public final int mShareType = 1;	
	public final int mOrderNum = 0;
	
	/**
	 * Timestamps are nullable Long values, kept beside the string create time.
	 */
	public Long mCreateTimestamp;
	public String mCreateTime;
	public String mGmtTimezone;
	public Long mUpdateTimestamp;

	public int mLikeCnt;
	public int mReplyCnt;
	public boolean mIsLike;

	public int mImgWidth;
	public int mImgHeight;
	public String mThumbnailImgUrl;
	public int mIsOpen;
	public int mIsOpenAuth;
	public Bitmap mImage;
	public int mRegrabCnt;
	public String mOrgImgUrl;
	public int mResolutionX;
	public int mResolutionY;
	public int mTileCnt;
	public int mX1, mX2, mY1, mY2;
	public String mBindFirstContentType;
	public String mPidx;
	public String mVideoPlayerUrl;
}
