/*
 * Calls the group endpoints through ApiHttpClient with GET and the caller's query string, then
 * parses the JSON reply into Group objects or a result code. Any failure, or an empty reply, gives
 * a default Group, an empty list or 0. getGroupList also stores the reply's total counts in static
 * fields, which getGroupCnt and getGroupSize read later.
 */
package com.quaronix.wepware.api;

import java.util.ArrayList;

import com.quaronix.wepware.model.Group;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupApi {
	private final String name = "GroupApi";
	/**
	 * Static, so every instance sees the counts from the latest successful getGroupList call.
	 */
	private static int groupCnt;
	private static int groupSize;
	
	/**
	 * Fields are set in order, so a missing JSON key stops parsing there and leaves the later
	 * fields at their defaults.
	 */
	public Group getGroup(String params) {
		Group group = new Group();
		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_GET_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/groups/detail.do",
					params, null);
			
			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				group.mIdx = jObject.getString("idx");
				group.mTitle = jObject.getString("title");
				group.mDescription = jObject.getString("description");
				group.mThumbnailImgUrl = jObject.getString("fullIconHTTPS");
				// The numeric "type" field goes into mIsOpen without conversion.
				group.mIsOpen = jObject.getInt("type");
				group.mIsMember = jObject.getBoolean("myGroups");
			}

		} catch (Exception e) {
		}

		return group;
	}
	
		/**
		 * A malformed item stops the loop, leaving earlier groups in the list and dropping the
		 * rest.
		 */
		public ArrayList<Group> getGroupList(String params) {
			ArrayList<Group> groupList = new ArrayList<Group>();
			
			try {
				String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
						ApiHttpClient.URI_HTTPS_SCHEME,
						ApiHttpClient.HTTP_GET_METHOD,
						ApiHttpClient.URI_WEB_HOST,
						ApiHttpClient.URI_HTTPS_PORT,
						"/web/social/groups.do",
						params, null);

				if (jsonMsg != null && jsonMsg.length() > 0) {
					JSONObject jObject = new JSONObject(jsonMsg);
					// Set before the list is parsed, so they update even if an item later fails.
					groupCnt = jObject.getInt("groupsCount");
					groupSize = jObject.getInt("groupsSize");
					JSONArray jArray = jObject.getJSONArray("groupsList");
					
					int jArrayLen = jArray.length();
					for (int idx = 0; idx < jArrayLen; idx++) {
						JSONObject item = jArray.getJSONObject(idx);
						Group group = new Group();
						
						group.mIdx = item.getString("idx");
						group.mAdminId = item.getString("adminId");
						group.mTitle = item.getString("title");
						group.mDescription = item.getString("description");
						group.mThumbnailImgUrl = item.getString("fullIconHTTPS");
						group.mCreationDate = item.getString("gmttimeZone");
						group.mMessagesCnt = item.getString("messagesCount");
						group.mMemberCnt = item.getString("memberCount");
						group.mIsOpen = item.getInt("type");
						group.mIsMember = item.getBoolean("myGroups");
						
						groupList.add(group);
					}
				}
			} catch (Exception e) {
			}

			return groupList;
		}

	public static int getGroupCnt() {
		return groupCnt;
	}

	public static int getGroupSize() {
		return groupSize;
	}
	
	/**
	 * Uses the same groups.do path as getGroupList, and returns the reply's "result" value or 0 on
	 * an empty reply or any error.
	 */
	public int toggleGroup(String params) {
		int result = 0;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_GET_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/groups.do",
					params, null);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				result = jObject.getInt("result");
			}

		} catch (Exception e) {
		}

		return result;
	}
}
