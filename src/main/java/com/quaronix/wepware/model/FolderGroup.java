/*
 * Plain holder for a group, by id and name, with its folder list.
 */
package com.quaronix.wepware.model;

import java.util.ArrayList;

public class FolderGroup {
	public String mIdx;
	public String mName;
	public ArrayList<Folder> mFolderList;
}
