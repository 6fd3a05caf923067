/*
 * One row of the subscription drawer: entry and folder ids, folder name, owner id, name and image
 * URL, and creation time.
 */
package com.quaronix.wepware.model;

public class SharedFolder {	
	public String mIdx;
	public String mFolderIdx;
	public String mFolderName;
	public String mOwnerId;
	public String mOwnerName;
	public String mOwnerProfileImgUrl;
	public String mCreateTime;	
}
