/*
 * Plain holder for a user's identity, contact and profile fields, password fields, friend, folder
 * and follow counts, and an integer friend status.
 */
package com.quaronix.wepware.model;

public class UserProfile {
	public String mUserIdx;
	public String mUserId;
	public String mUserName;
	public String mUserImageName;
	public String mUserImageUrl;
	public String mUserMobile;	
	public String mUserEmail;
	public String mUserAboutMe;
	public String mUserCountryCode;
	public String mUserDupInfo;	
	public int mUserGender;
	
	public String mUserPasswdHashKey;
	public String mPassword;
	
	public int mFriendCnt;
	public int mFolderCnt;
	
	public int mFollowerCnt;
	public int mFollowingCnt;
	
	public int mFriendStatus;
}
