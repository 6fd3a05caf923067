/*
 * Reads folder data from the server and shapes it for lists. Both category methods parse the same
 * endpoint the same way, grouping each Folder into a FolderGroup keyed by its parent id.
 * getFolderGroupListAll returns the groups, and getFolderListAll flattens them into one list with
 * a synthetic header entry before each group. Groups come out in HashMap key order, not server
 * order, while folders inside a group keep server order. getSubscriptionFolderList maps
 * subscription items one to one into SharedFolder objects.
 */
package com.quaronix.wepware.api;

import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.FolderGroup;
import com.quaronix.wepware.model.SharedFolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FolderApi {
	
	private final String tag = "FolderApi";
	
	public FolderApi() {}
	
	//모든 폴더 그룹 리스트를 가져온다.
	public ArrayList<FolderGroup> getFolderGroupListAll(String params) {
		// The list is filled only after the loop ends, so a bad item anywhere makes the method
		// return an empty list, not a partial one.
		ArrayList<FolderGroup> folderGrpList = new ArrayList<FolderGroup>();
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/grab/category/json.do", params, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("categoryList");
				
				HashMap<String, FolderGroup> groupMap = new HashMap<String, FolderGroup>();
				for(int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					
					//set folder
					Folder folder = new Folder();
					folder.mIdx = item.getString("bookid");
					folder.mName = item.getString("bookname");
					folder.mCount = item.getInt("count");
					folder.mIsOpenAuth = item.getInt("isOpenAuth");
					
					String isOpen = item.getString("isopen");
					// The text "null" becomes 0 and anything else is parsed, so "1" gives 1;
					// non-numeric text throws, and the whole result comes back empty.
					folder.mIsOpen = isOpen.equalsIgnoreCase("null") ? 0 : Integer.parseInt(isOpen);
					folder.mParentFolderId = item.getString("parentid");
					folder.mParentFolderName = item.getString("parentName");
					
					//add folder to group list
					if(groupMap.containsKey(folder.mParentFolderId)) {
						groupMap.get(folder.mParentFolderId).mFolderList.add(folder);
					}
					else {
						FolderGroup group = new FolderGroup();
						group.mIdx = folder.mParentFolderId;
						group.mName = folder.mParentFolderName;
						group.mFolderList = new ArrayList<Folder>();
						
						group.mFolderList.add(folder);
						groupMap.put(folder.mParentFolderId, group);
					}
				}
				
				// The iteration order of HashMap keys is unspecified, so the order of groups can
				// differ from the order of the server's items.
				Set<String> keySet = groupMap.keySet();
				for(String key : keySet) {
					FolderGroup group = groupMap.get(key);
					folderGrpList.add(group);
				}
			}
		} catch(Exception e) {
		}
		
		return folderGrpList;
	}
	
	//모든 폴더 리스트를 가져온다.
	public ArrayList<Folder> getFolderListAll(String params) {
		// On any failure this is returned empty, since entries are added only after the loop
		// finishes.
		ArrayList<Folder> folderList = new ArrayList<Folder>();
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/grab/category/json.do", params, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("categoryList");
				
				HashMap<String, FolderGroup> groupMap = new HashMap<String, FolderGroup>();
				for(int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					
					//set folder
					Folder folder = new Folder();
					folder.mIdx = item.getString("bookid");
					folder.mName = item.getString("bookname");
					folder.mCount = item.getInt("count");
					folder.mIsOpenAuth = item.getInt("isOpenAuth");
					
					String isOpen = item.getString("isopen");
					folder.mIsOpen = isOpen.equalsIgnoreCase("null") ? 0 : Integer.parseInt(isOpen);
					folder.mParentFolderId = item.getString("parentid");
					folder.mParentFolderName = item.getString("parentName");
					
					//add folder to group list
					if(groupMap.containsKey(folder.mParentFolderId)) {
						groupMap.get(folder.mParentFolderId).mFolderList.add(folder);
					}
					else {	
						FolderGroup group = new FolderGroup();
						group.mIdx = folder.mParentFolderId;
						group.mName = folder.mParentFolderName;
						group.mFolderList = new ArrayList<Folder>();
						
						group.mFolderList.add(folder);
						groupMap.put(folder.mParentFolderId, group);
					}
				}
				
				Set<String> keySet = groupMap.keySet();
				for(String key : keySet) {
					FolderGroup group = groupMap.get(key);
					// The header entry takes the group's id and name, with mCount -1 and
					// mIsOpenAuth 4 in place of server values; parents A holding x and y and B
					// holding z give A, x, y, B, z, with A and B in map order.
					Folder mainFolder = new Folder();
					mainFolder.mIdx = group.mIdx;
					mainFolder.mName = group.mName;
					mainFolder.mCount = -1;
					mainFolder.mIsOpenAuth = 4;
					folderList.add(mainFolder);
					
					folderList.addAll(group.mFolderList);
				}
			}
		} catch(Exception e) {
		}
		
		return folderList;
	}

	//구독 폴더 리스트: null when there is no answer or it holds no list
	public ArrayList<SharedFolder> getSubscriptionFolderList(String params) {
		// The list is created only once "data" is read, so an exception partway through the loop
		// returns the items added before it.
		ArrayList<SharedFolder> folderTitleList = null;
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/subscription/list_json.do", params, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				folderTitleList = new ArrayList<SharedFolder>();
				
				for(int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					SharedFolder folder = new SharedFolder();
					folder.mIdx = item.getString("idx");
					folder.mFolderIdx = item.getString("bookID");
					folder.mFolderName = item.getString("bookName");
					folder.mOwnerId = item.getString("ownerID");
					folder.mOwnerName = item.getString("ownerName");
					folder.mOwnerProfileImgUrl = item.getString("ownerPic");
					folder.mCreateTime = item.getString("created");
					
					folderTitleList.add(folder);
				}
			}
		} catch(Exception e) {
		}
		
		return folderTitleList;
	}

}
