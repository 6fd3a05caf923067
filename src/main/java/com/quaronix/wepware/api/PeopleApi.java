package com.quaronix.wepware.api;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.UserProfile;

/**
 * People and own-profile requests. Every method catches all exceptions and returns a fallback
 * value: an empty profile, 0 or null.
 */
public class PeopleApi {
	private final String name = "PeopleApi";

	// people type for the friend list
	private static final int FRIEND_LIST = 10;

	/**
	 * Friends of the signed-in user, the same list as people type 10.
	 */
	public ArrayList<UserProfile> getFriendList(String params) {
		return getPeopleList(FRIEND_LIST, params);
	}

	/**
	 * Type 10 friends, 20 following, 30 followers, 50 everyone; the type is sent with the caller's
	 * query. Without targetIdx the list is the signed-in user's.
	 */
	public ArrayList<UserProfile> getPeopleList(int peopleType, String params) {
		// E.g. type 20 with "targetIdx=7" gives "type=20&targetIdx=7". An empty params leaves a
		// trailing "&".
		return getPeople("/web/social/people.do", String.format("type=%d&%s", peopleType, params));
	}

	/**
	 * The query carries action=members and the group idx.
	 */
	public ArrayList<UserProfile> getGroupMemberList(String params) {
		return getPeople("/web/social/groups.do", params);
	}

	/**
	 * Follows the target, or stops following it when already followed, and returns the new status
	 * towards it: 0 none, 1 following, 2 follower, 3 friend. 0 also means failure.
	 */
	public int changePeopleStatus(String params) {
		// 0 is also returned on an empty reply, a parse error or a network error.
		int status = 0;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_POST_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/people/follow.do",
					params, null);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				status = jObject.getInt("status");
			}
		} catch (Exception e) {
		}

		return status;
	}

	/**
	 * Returns an empty profile when the response is empty or fails to parse. A missing key stops
	 * parsing there, so fields read before it stay set.
	 */
	public UserProfile getProfileInfo(String params) {
		// Created before the request, so callers never get null.
		UserProfile profile = new UserProfile();

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_GET_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/people/profile.do",
					params, null);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				profile.mUserIdx = jObject.getString("idx");
				profile.mUserId = jObject.getString("id");
				profile.mUserName = jObject.getString("fullName");
				profile.mUserEmail = jObject.getString("email");
				profile.mUserMobile = jObject.getString("mobile");
				profile.mUserAboutMe = jObject.getString("intro");
				profile.mUserImageName = jObject.getString("pic");
				profile.mUserImageUrl = jObject.getString("fullPicHTTPS");
				profile.mUserDupInfo = jObject.getString("dupInfo");
				profile.mFriendCnt = jObject.getInt("friendCount");
				profile.mFollowingCnt = jObject.getInt("followingCount");
				profile.mFollowerCnt = jObject.getInt("followerCount");
			}
		} catch (Exception e) {
		}

		return profile;
	}

	/**
	 * Returns the server's "result", or 0 on failure.
	 */
	public int updateProfileInfo(ArrayList<NameValuePair> params) {
		// An empty reply or an error also gives 0, the same as a server result of 0.
		int result = 0;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_POST_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/people/profile.do",
					null, params);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				result = jObject.getInt("result");
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Uploads the picture as the "profileImg" part and returns the name the server gave it, which
	 * updateProfileInfo then sends as newPic; null on failure.
	 */
	public String updateProfileImage(String filePath) {
		String newPic = null;

		try {
			// uploadImage sends nothing without at least one text part.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", AppConfig.mUserId));

			// Sent to URI_UPLOAD_HOST, not URI_WEB_HOST.
			String jsonMsg = ApiHttpClient.getInstance().uploadImage(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.URI_UPLOAD_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/people/image.do",
					filePath, "profileImg", params);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				newPic = jObject.getString("pic");
			}
		} catch (Exception e) {
		}

		return newPic;
	}

	/**
	 * Returns the reply object ("result" int, "errorMsg"), or null on failure.
	 */
	public JSONObject changePassword(ArrayList<NameValuePair> params) {
		return postForObject("/web/social/people/password.do", params);
	}

	/**
	 * Returns the reply object ("result", "errorMsg"), or null on failure.
	 */
	public JSONObject changeEmail(ArrayList<NameValuePair> params) {
		return postForObject("/web/social/people/email.do", params);
	}

	/**
	 * Starts a mobile number check and returns the URL of the check page, or null. The request
	 * leaves the JSESSIONID cookie the check page's result belongs to.
	 */
	public String checkMobile(String params) {
		String url = null;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_GET_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					"/web/social/people/mobile.do",
					params, null);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				url = jObject.getString("url");
			}
		} catch (Exception e) {
		}

		return url;
	}

	private JSONObject postForObject(String path, ArrayList<NameValuePair> params) {
		JSONObject jObject = null;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_POST_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					path,
					null, params);

			// Returned as parsed; callers read "result" and "errorMsg" themselves.
			if (jsonMsg != null && jsonMsg.length() > 0) {
				jObject = new JSONObject(jsonMsg);
			}
		} catch (Exception e) {
		}

		return jObject;
	}

	/**
	 * Returns only the people parsed before the first failure. An empty or failed response gives
	 * null.
	 */
	private ArrayList<UserProfile> getPeople(String path, String params) {
		// null, not an empty list, when the reply is empty or fails. An empty "peopleList" array
		// gives an empty list.
		ArrayList<UserProfile> peopleList = null;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					ApiHttpClient.HTTP_GET_METHOD,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					path,
					params, null);

			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				JSONArray jArray = jObject.getJSONArray("peopleList");
				// A missing "peopleList" key throws before this line, so the result stays null
				// rather than empty.
				peopleList = new ArrayList<UserProfile>();

				int jArrayLen = jArray.length();
				for (int idx = 0; idx < jArrayLen; idx++) {
					JSONObject item = jArray.getJSONObject(idx);
					UserProfile user = new UserProfile();

					user.mUserIdx = item.getString("idx");
					user.mUserId = item.getString("id");
					user.mUserName = item.getString("fullName");
					user.mUserAboutMe = item.getString("intro");
					user.mUserImageUrl = item.getString("fullPicHTTPS");
					user.mFriendStatus = item.getInt("friendStatus");

					// Added only after all six fields are read, so a half-read person never enters
					// the list.
					peopleList.add(user);
				}
			}
		} catch (Exception e) {
		}

		return peopleList;
	}
}
