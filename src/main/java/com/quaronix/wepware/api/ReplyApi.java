package com.quaronix.wepware.api;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.quaronix.wepware.model.Comment;
import com.quaronix.wepware.util.CommonUtil;

/**
 * Replies to group messages and to memos. The reply counts are those of the last list fetched
 * with this object.
 */
public class ReplyApi {
	private final String name = "ReplyApi";

	private static final String GROUP_MESSAGE_REPLY_PATH = "/web/reply/groupmessage.do";
	private static final String MEMO_REPLY_PATH = "/web/reply/memo.do";

	/**
	 * Each list fetch overwrites this, with 0 when that fetch fails. The group and memo counts are
	 * kept apart.
	 */
	private int groupMessageReplyCnt;
	private int memoReplyCnt;

	/**
	 * Sends action=write, idx (message) and description; returns the server's "result", 0 on
	 * failure.
	 */
	public int addGroupMessageReply(ArrayList<NameValuePair> params) {
		return sendReplyRequest(ApiHttpClient.HTTP_POST_METHOD, GROUP_MESSAGE_REPLY_PATH, null, params);
	}

	/**
	 * The query is "action=delete&idx=<reply idx>".
	 */
	public int deleteGroupMessageReply(String params) {
		return sendReplyRequest(ApiHttpClient.HTTP_GET_METHOD, GROUP_MESSAGE_REPLY_PATH, params, null);
	}

	/**
	 * Sends params as the GET query. Always returns a list, which is empty when the fetch fails,
	 * and updates getGroupMessageReplyCnt.
	 */
	public ArrayList<Comment> getGroupMessageReplyList(String params) {
		ArrayList<Comment> replyList = new ArrayList<Comment>();
		groupMessageReplyCnt = getReplyList(GROUP_MESSAGE_REPLY_PATH, params, replyList);
		return replyList;
	}

	public int getGroupMessageReplyCnt() {
		return groupMessageReplyCnt;
	}

	/**
	 * Sends action=write, description, idx (memo), id (memo owner) and type; returns the server's
	 * "result", 0 on failure.
	 */
	public int addMemoReply(ArrayList<NameValuePair> params) {
		return sendReplyRequest(ApiHttpClient.HTTP_POST_METHOD, MEMO_REPLY_PATH, null, params);
	}

	/**
	 * Sends params as the GET query and returns the server's "result", or 0 on failure.
	 */
	public int deleteMemoReply(String params) {
		return sendReplyRequest(ApiHttpClient.HTTP_GET_METHOD, MEMO_REPLY_PATH, params, null);
	}

	public ArrayList<Comment> getMemoReplyList(String params) {
		ArrayList<Comment> replyList = new ArrayList<Comment>();
		memoReplyCnt = getReplyList(MEMO_REPLY_PATH, params, replyList);
		return replyList;
	}

	public int getMemoReplyCnt() {
		return memoReplyCnt;
	}

	private int sendReplyRequest(int method, String path, String query, ArrayList<NameValuePair> params) {
		int result = 0;

		try {
			String jsonMsg = ApiHttpClient.getInstance().getDataFromServer(
					ApiHttpClient.URI_HTTPS_SCHEME,
					method,
					ApiHttpClient.URI_WEB_HOST,
					ApiHttpClient.URI_HTTPS_PORT,
					path,
					query, params);

			// An empty body leaves 0. A body without an integer "result" throws, and that also
			// leaves 0.
			if (jsonMsg != null && jsonMsg.length() > 0) {
				JSONObject jObject = new JSONObject(jsonMsg);
				result = jObject.getInt("result");
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Fills replyList and returns "replyCount", or 0 when the response is empty or fails to parse.
	 * A reply missing a key ends the loop; replies added before it stay in the list.
	 */
	private int getReplyList(String path, String params, ArrayList<Comment> replyList) {
		int replyCnt = 0;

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
				// Read before the list. If anything after this throws, the count already read is
				// still returned, so it can be larger than the list's size.
				replyCnt = jObject.getInt("replyCount");
				JSONArray jArray = jObject.getJSONArray("replyList");

				int jArrayLen = jArray.length();
				for (int idx = 0; idx < jArrayLen; idx++) {
					JSONObject item = jArray.getJSONObject(idx);
					Comment reply = new Comment();

					reply.mIdx = item.getString("idx");
					reply.mDescription = item.getString("description");
					// "created" is epoch milliseconds; the list shows it as local time.
					reply.mCreateTime = CommonUtil.toLocalDateTime(Long.parseLong(item.getString("created")));

					JSONObject user = item.getJSONObject("user");
					reply.mUserId = user.getString("id");
					reply.mUserIdx = user.getString("idx");
					reply.mUserName = user.getString("fullName");
					reply.mUserProfileImgUrl = user.getString("fullPicHTTPS");

					replyList.add(reply);
				}
			}
		} catch (Exception e) {
		}

		return replyCnt;
	}
}
