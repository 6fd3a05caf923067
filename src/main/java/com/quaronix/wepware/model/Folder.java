/*
 * Plain holder for a folder's id, name, integer open flags, count and parent folder.
 */
package com.quaronix.wepware.model;

public class Folder {
	public String mIdx;
	public String mName;
	public int mIsOpen;		
	public int mIsOpenAuth;
	public int mCount; 
	public String mParentFolderId;	
	public String mParentFolderName;
}
