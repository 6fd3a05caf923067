/*
 * Carries the parameters of one list or search request, mostly as strings. The constructor fills
 * defaults: empty strings, "0" for category, type, sort and page, the configured page size as
 * limit, MainActivity's current country code and people type 10. getStartIdx turns the page index
 * into a row offset.
 */
package com.quaronix.wepware.model;

import com.quaronix.wepware.MainActivity;
import com.quaronix.wepware.config.AppConfig;

public class SearchFilter {
	private final String logTag = "SearchFilter";
	
	public String mSearchAction;
	public int mFragmentIdx;
	
	public int mContentIdx;
	public String mUserId;
	
	public String mCategoryIdx;
	public String mFolderIdx;
	public String mFolderName;
	public String mGroupIdx;	
	public String mKeyword;	
	public String mTypeBy;	
	public String mSortBy;
	
	public String mPageIdx;	
	public String mLimit;	
	
	public String mCountryCode;
	public String mPeopleIdx;
	
	public int mPeopleType;
	
	public String mSenderId;
	public String mReceiverId;
	
	public String mLastMsgCreateTime;
	public String mLastMsgUpdateTime;

	public SearchFilter() {
		mSearchAction = "";
		mUserId = "";
		
		mCategoryIdx = "0";		
		mFolderIdx = ""; 
		mFolderName = ""; 
		mGroupIdx = "";
		mKeyword = "";
		mTypeBy = "0";		
		mSortBy = "0";
		
		mPageIdx = "0";	
		mLimit = Integer.toString(AppConfig.ITEMS_PER_PAGE);
		
		mCountryCode = MainActivity.getCurCountryCode();
		mPeopleIdx = "";
		mPeopleType = 10;
		
		mSenderId = "";
		mReceiverId = "";
		
		mLastMsgCreateTime = "";
		mLastMsgUpdateTime = "";
	}
	
	/**
	 * Multiplies the page index by the page size; with page "2" and a size of 20 it returns "40".
	 * A non-numeric index falls back to "0".
	 */
	public String getStartIdx() {
    	String strStartIdx = "0";
    	try {
    		int curStartIdx = Integer.parseInt(mPageIdx) * AppConfig.ITEMS_PER_PAGE;
    		strStartIdx = Integer.toString(curStartIdx);
    	} catch (Exception e) {
    	}
    	
    	return strStartIdx;
    }
}
