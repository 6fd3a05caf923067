/*
 * Wraps HTTPS calls to one server on port 443 for group messages, user messages, notifications,
 * push-notification status, likes, memo opening, regrabbing and GCM registration. Each method gets
 * the ApiHttpClient singleton and sends a GET or POST. The request data goes either as a query
 * string or as a name-value list for the form body. The method then reads the JSON reply with
 * org.json and either maps entries onto NotificationItem objects or returns a result field.
 * Failures inside each request block are caught and dropped, so callers get a default value
 * instead of an exception. The only state kept between calls is the static group message count,
 * which getGroupMessageList sets and getGroupMessageCnt reads.
 */
package com.quaronix.wepware.api;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.quaronix.wepware.model.Comment;
import com.quaronix.wepware.model.NotificationItem;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.util.CommonUtil;

public class MessageApi {
	
	private final String apiName = "MessageApi";
	
	private MessageListener dataListener;
	
	private ArrayList<Comment> listeners;
	
	/**
	 * Static, so it is shared by every instance. It stays 0 until a group-message list reply
	 * carries messageCount.
	 */
	private static int groupMessageCount = 0;
	/**
	 * Makes no request; it returns whatever the last getGroupMessageList call stored.
	 */
	public static int getGroupMessageCnt(){
		return groupMessageCount;
	}
	
	/**
	 * Posts the pair list. A nonzero "result" is taken as the new message index, and 0
	 * means failure or no reply. A negative result is passed through as an index.
	 */
	public int addNewGroupMessage(ArrayList<NameValuePair> params) {

		int messageIndex = 0;

		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();

			String path = "/web/social/groups/messages.do";
			// The pair list goes as the form body and the query is null, unlike the delete calls,
			// which use GET with a query string on the same path.
			String responseBody = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, null,
					params);
			if (responseBody != null
					&& responseBody.isEmpty() == false) {
				JSONObject resultObj = new JSONObject(responseBody);
				// A missing or non-numeric "result" throws JSONException, which is caught below,
				// so 0 is returned.
				int result = resultObj.getInt("result");

				if (result != 0) {
					messageIndex = result;
				} 
			}
		} catch (Exception e) {
		}
		return messageIndex;
	}
	
	/**
	 * Same flow as addNewGroupMessage, but on the user-message path: a nonzero "result" is
	 * returned as the index, otherwise 0.
	 */
	public int addNewUserMessage(ArrayList<NameValuePair> params) {

		int messageIndex = 0;

		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();

			String path = "/web/social/messages.do";
			String responseBody = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, null,
					params);
			if (responseBody != null
					&& responseBody.isEmpty() == false) {
				JSONObject resultObj = new JSONObject(responseBody);
				int result = resultObj.getInt("result");

				if (result != 0) {
					messageIndex = result;
				} 
			}
		} catch (Exception e) {
		}
		return messageIndex;
	}
	
	/**
	 * Sends a GET with params as the query to the group-message path and returns the server's
	 * "result" unchanged. A 0 from the server cannot be told apart from no reply or a parse
	 * failure.
	 */
	public int deleteGroupMessage(String params)
	{
		int result = 0;
		
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();
			
			String path = "/web/social/groups/messages.do";
			String responseBody = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params, null);
			if (responseBody != null
					&& responseBody.isEmpty() == false) {
				JSONObject resultObj = new JSONObject(responseBody);
				result = resultObj.getInt("result");
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Same as deleteGroupMessage, but on the user-message path.
	 */
	public int deleteUserMessage(String params)
	{
		int result = 0;
		
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();
			
			String path = "/web/social/messages.do";
			String responseBody = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params, null);
			if (responseBody != null
					&& responseBody.isEmpty() == false) {
				JSONObject resultObj = new JSONObject(responseBody);
				result = resultObj.getInt("result");
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
	/**
	 * Fetches one group message. It returns null unless the reply's "result" parses to exactly 1
	 * and every field read below succeeds.
	 */
	public NotificationItem getGroupMessage(String params)
	{
		NotificationItem gMessage = null;
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/social/groups/messages/one.do";
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params, null);			
			
			// Unlike the other methods, there is no empty check here. A null or empty body makes
			// this constructor throw, and the catch turns that into a null return.
			JSONObject resultObj = new JSONObject(response);
			// "result" is read as a string and parsed. A non-numeric value throws
			// NumberFormatException, so the method returns null.
			int result = Integer.parseInt( resultObj.getString("result"));
			if( result == 1)
			{
				JSONObject jsonObj = resultObj.getJSONObject("message");				
				
				gMessage = new NotificationItem();			
				gMessage.mIdx = jsonObj.getString("idx");
				
				// Text fields are trimmed first so that the "null" checks at the end also match
				// padded values such as " null ".
				gMessage.mDescription = jsonObj.getString("description").trim();
				gMessage.mComment = jsonObj.getString("comment").trim();
				
				gMessage.mSiteUrl = jsonObj.getString("siteUrl");
				gMessage.mSiteUrlTitle = jsonObj.getString("siteUrlTitle").trim();
				
				gMessage.mOrgImgUrl = jsonObj.getString("fullImgRawHTTPS");
				gMessage.mThumbnailImgUrl = jsonObj.getString("fullImgThumbHTTPS");
				
				gMessage.mCreateTime = jsonObj.getString("created");
				gMessage.mUpdateTime =  jsonObj.getString("updated");
				
				gMessage.mGmtTimezone = jsonObj.getString("gmttimeZone");
				// The stored value is CommonUtil.toLocalDateTime of "updated" parsed as a long. A
				// non-numeric "updated" throws, and no item is returned.
				gMessage.mGmtTimezone = CommonUtil.toLocalDateTime(
						Long.parseLong(gMessage.mUpdateTime));
				
				gMessage.mContentType = jsonObj.getString("type");
				gMessage.mIsOpen = jsonObj.getInt("isOpen");		
				
				gMessage.mReplyCnt = jsonObj.getString("replyCount");
				gMessage.mLikeCnt = jsonObj.getString("likeCount");
				gMessage.mTileCnt = jsonObj.getInt("cropCount");
				gMessage.mIsLike = jsonObj.getBoolean("likeFlag");
				
				// 1 tags group messages; getUserMessageList tags its items with 2.
				gMessage.mRefType = 1;
				
				// Each message must carry a nested "user" object; if it is missing, the whole item
				// is lost.
				JSONObject userObj = jsonObj.getJSONObject("user");
				 
				gMessage.mUserId = userObj.getString("id");
				gMessage.mUserIdx = userObj.getString("idx");
				gMessage.mUserName = userObj.getString("fullName");
				gMessage.mUserProfileImgUrl = userObj.getString("fullPicHTTPS");			
								
				
				// A description, comment or site-URL title whose text is "null" in any case
				// becomes empty. mSiteUrl is not checked this way.
				if("null".equalsIgnoreCase(gMessage.mComment))
				{
					gMessage.mComment = "";
				}
				
				if("null".equalsIgnoreCase(gMessage.mSiteUrlTitle))
				{
					gMessage.mSiteUrlTitle = "";
				}
				
				if("null".equalsIgnoreCase(gMessage.mDescription))
				{
					gMessage.mDescription = "";
				}
			}
		} catch (Exception e) {
		}
		return gMessage;
	}
	
	/**
	 * Builds one NotificationItem per entry of "messages", with the same field mapping as
	 * getGroupMessage. An exception part-way keeps the items already added. For example, if the
	 * third of five entries lacks "likeFlag", the method returns two items.
	 */
	public ArrayList<NotificationItem> getGroupMessageList(String params)
	{
		ArrayList<NotificationItem> ret = new ArrayList<NotificationItem>();
		NotificationItem gMessage = null;
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/social/groups/messages.do";
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params, null);
			
			if (response != null && !response.isEmpty()) {
				JSONObject messageObj = new JSONObject(response);
				// This is set before the array is read, so it updates even if parsing the messages
				// fails afterwards. It is the server's figure and need not equal the size of the
				// returned list.
				groupMessageCount = messageObj.getInt("messageCount");
				
				JSONArray jsonMessages = messageObj.getJSONArray("messages");
				int size = jsonMessages.length();
				for (int i = 0; i < size; i++) {
					
					JSONObject jsonObj = jsonMessages.getJSONObject(i);
					
					gMessage = new NotificationItem();			
					gMessage.mIdx = jsonObj.getString("idx");
					// List entries also carry encodedIdx and openMemoIdx, which the single-message
					// fetch does not read.
					gMessage.mEncIdx = jsonObj.getString("encodedIdx");
					gMessage.mOpenMemoIdx = jsonObj.getString("openMemoIdx");
					
					gMessage.mDescription = jsonObj.getString("description").trim();
					gMessage.mComment = jsonObj.getString("comment").trim();
					
					gMessage.mSiteUrl = jsonObj.getString("siteUrl");
					gMessage.mSiteUrlTitle = jsonObj.getString("siteUrlTitle").trim();
					
					gMessage.mOrgImgUrl = jsonObj.getString("fullImgRawHTTPS");
					gMessage.mThumbnailImgUrl = jsonObj.getString("fullImgThumbHTTPS");
					
					gMessage.mCreateTime = jsonObj.getString("created");
					gMessage.mUpdateTime =  jsonObj.getString("updated");
					
					gMessage.mGmtTimezone = jsonObj.getString("gmttimeZone");
					gMessage.mGmtTimezone = CommonUtil.toLocalDateTime(
							Long.parseLong(gMessage.mUpdateTime));
					
					gMessage.mContentType = jsonObj.getString("type");
					gMessage.mIsOpen = jsonObj.getInt("isOpen");		
					
					gMessage.mReplyCnt = jsonObj.getString("replyCount");
					gMessage.mLikeCnt = jsonObj.getString("likeCount");
					gMessage.mTileCnt = jsonObj.getInt("cropCount");
					gMessage.mIsLike = jsonObj.getBoolean("likeFlag");
					
					gMessage.mRefType = 1;
					
					JSONObject userObj = jsonObj.getJSONObject("user");
					 
					gMessage.mUserId = userObj.getString("id");
					gMessage.mUserIdx = userObj.getString("idx");
					gMessage.mUserName = userObj.getString("fullName");
					gMessage.mUserProfileImgUrl = userObj.getString("fullPicHTTPS");			
									
					
					if("null".equalsIgnoreCase(gMessage.mComment))
					{
						gMessage.mComment = "";
					}
					
					if("null".equalsIgnoreCase(gMessage.mSiteUrlTitle))
					{
						gMessage.mSiteUrlTitle = "";
					}
					
					if("null".equalsIgnoreCase(gMessage.mDescription))
					{
						gMessage.mDescription = "";
					}
					
					ret.add(gMessage);
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Maps each entry of "notifyMessageList" onto a NotificationItem. It returns an empty list for
	 * an empty reply, and the items parsed so far if an entry fails.
	 */
	public ArrayList<NotificationItem> getNotificationList(String params) {

		ArrayList<NotificationItem> notificationList = new ArrayList<NotificationItem>();

		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();

			String path = "/web/notify/message_list_ajax.do";
			String response = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params,
					null);

			if (response != null && !response.isEmpty()) {
				JSONObject notifyObj = new JSONObject(response);
				JSONArray jsonMessages = notifyObj
						.getJSONArray("notifyMessageList");

				int size = jsonMessages.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonMsg = jsonMessages.getJSONObject(i);
					NotificationItem notificationItem = new NotificationItem();
					notificationItem.mId = jsonMsg.getString("id");
					notificationItem.mNotificationType = jsonMsg.getString("type");
					notificationItem.mDescription = jsonMsg.getString("message");
					notificationItem.mCreateTime = jsonMsg.getString("created");
					
					notificationItem.mGmtTimezone = jsonMsg.getString("gmtCreated");
					notificationItem.mConfirmDate = jsonMsg.getString("confirmDate");
					notificationItem.mIsConfirmed = jsonMsg.getString("isConfirm");
					
					notificationItem.mUserId = jsonMsg.getString("fromUsersId");
					notificationItem.mUserName = jsonMsg.getString("fromUsersName");
					notificationItem.mUserProfileImgUrl = jsonMsg.getString("fromUsersPicHTTPS");
					
					notificationItem.mReceiverId = jsonMsg.getString("toUsersId");					
					notificationItem.mContentIdx = jsonMsg.getString("contentsIdx");				
					notificationItem.mContentType = jsonMsg.getString("contentsType");
					// mGmtTimezone ends up holding the local time derived from "created" as a
					// long. A non-numeric "created" ends the loop with the items already added.
					notificationItem.mGmtTimezone = CommonUtil.toLocalDateTime(
							Long.parseLong(notificationItem.mCreateTime));
					
					notificationList.add(notificationItem);
				}
			}

		} catch (Exception e) {
		}
		return notificationList;
	}
	
	/**
	 * Queries the push-status endpoint with no parameters. For each requested key, in order, it
	 * adds a pair of that key and its value from "data". If "result" is not "success" (any case),
	 * the list is empty.
	 */
	public ArrayList<NameValuePair> getNotificationStatus(String []params)
	{
		ArrayList<NameValuePair> ret = new ArrayList<NameValuePair>();
		try {
			int count = params.length;
			
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/mobile/push/status";
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, null, null);
			
			if (response != null && !response.isEmpty())
			{
				JSONObject jsonObj = new JSONObject(response);
				String result = jsonObj.getString("result");
				if(result.equalsIgnoreCase("success"))
				{
					jsonObj = jsonObj.getJSONObject("data");
					for(String param:params)
					{
						// A key missing from "data" throws and ends the loop. For example, keys
						// ["a","b","c"] with "b" absent return only the pair for "a".
						String val = jsonObj.getString(param);
						ret.add(new BasicNameValuePair(param,val));
					}
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Maps each entry of "messagesList" onto a NotificationItem tagged with ref type 2. Unlike the
	 * group versions, it reads isRead, receiverId and senderId, trims siteUrl, and takes its time
	 * from "createdTime".
	 */
	public ArrayList<NotificationItem> getUserMessageList(String params) {

		ArrayList<NotificationItem> userMessageList = new ArrayList<NotificationItem>();

		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient
					.getInstance();

			String path = "/web/social/messages.do";
			String response = wepwareHttpClient.getDataFromServer("https",
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, path, params,
					null);

			if (response != null && !response.isEmpty()) {
				JSONObject userMessageObj = new JSONObject(response);
				JSONArray jsonMessages = userMessageObj
						.getJSONArray("messagesList");

				int size = jsonMessages.length();
				for (int i = 0; i < size; i++) {
					
					JSONObject jsonObj = jsonMessages.getJSONObject(i);
					
					NotificationItem userMessage = new NotificationItem();			
					userMessage.mIdx = jsonObj.getString("idx");
					userMessage.mEncIdx = jsonObj.getString("encodedIdx");
					
					userMessage.mDescription = jsonObj.getString("description").trim();
					userMessage.mSiteUrl = jsonObj.getString("siteUrl").trim();
					userMessage.mSiteUrlTitle = jsonObj.getString("siteUrlTitle").trim();
					userMessage.mComment = jsonObj.getString("comment").trim();
					
					userMessage.mTileCnt = jsonObj.getInt("cropCount");
					
					userMessage.mOrgImgUrl = jsonObj.getString("fullImgRawHTTPS");
					userMessage.mThumbnailImgUrl = jsonObj.getString("fullImgThumbHTTPS");
					
					userMessage.mGmtTimezone = jsonObj.getString("gmttimeZone");
					userMessage.mCreateTime = jsonObj.getString("createdTime");
					// The local time comes from "createdTime" parsed as a long. A non-numeric
					// value throws and stops the list at the items already added.
					userMessage.mGmtTimezone = CommonUtil.toLocalDateTime(
							Long.parseLong(userMessage.mCreateTime));
					
					userMessage.mContentType = jsonObj.getString("type");
					userMessage.mIsOpen = jsonObj.getInt("isOpen");		
					userMessage.mIsRead = jsonObj.getInt("isRead");		
					
					userMessage.mOpenMemoIdx = jsonObj.getString("openMemoIdx");
					
					userMessage.mReceiverId = jsonObj.getString("receiverId");
					userMessage.mSenderId = jsonObj.getString("senderId");
					
					userMessage.mRefType = 2;
					
					JSONObject userObj = jsonObj.getJSONObject("user");
					 
					userMessage.mUserId = userObj.getString("id");
					userMessage.mUserIdx = userObj.getString("idx");
					userMessage.mUserName = userObj.getString("fullName");
					userMessage.mUserProfileImgUrl = userObj.getString("fullPicHTTPS");
					
					
					if("null".equalsIgnoreCase(userMessage.mComment))
					{
						userMessage.mComment = "";
					}
					
					if("null".equalsIgnoreCase(userMessage.mSiteUrlTitle))
					{
						userMessage.mSiteUrlTitle = "";
					}
					
					if("null".equalsIgnoreCase(userMessage.mDescription))
					{
						userMessage.mDescription = "";
					}
					
					userMessageList.add(userMessage);
				}
			}

		} catch (Exception e) {
		}
		return userMessageList;
	}
	
	/**
	 * Returns the server's new like count, or likeCnt unchanged on no reply, a non-success result
	 * or an error. For example, passing 5 returns 6 if the server answers success with
	 * nowLikeCount 6, and 5 otherwise.
	 */
	public int modifyGroupMessageLikeCnt(String params, int likeCnt)
	{
		int lc = likeCnt;
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/like/groupmessage/modify";
			// A POST with the string as its query and no pair list; the message adds post pairs
			// as a form body instead.
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, params, null);
			if (response != null && !response.isEmpty())
			{
				JSONObject jsonObj = new JSONObject(response);
				String result = jsonObj.getString("result");
				if(result.equalsIgnoreCase("success"))
				{
					jsonObj = jsonObj.getJSONObject("data");
					lc = jsonObj.getInt("nowLikeCount");
				}
			}
		} catch (Exception e) {
		}
		return lc;
	}
	
	/**
	 * Returns 1 only when the server answers "success" (any case), otherwise 0.
	 */
	public int modifyNotificationStatus(ArrayList<NameValuePair> params)
	{
		int ret = 0;
		try {
			String query = "";
			
			int index = 0;
			// Each pair becomes "code=<name>&status=<value>", joined with "&". For example,
			// [(a,1),(b,0)] gives "code=a&status=1&code=b&status=0". Names and values are not
			// URL-encoded. An empty list sends an empty query.
			for (NameValuePair valuePair : params) 
			{
				if(index > 0)
				{
					query += "&";
				}	
				query += String.format("code=%s&status=%s", valuePair.getName(),valuePair.getValue());
				index++;
			}

			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/mobile/push/status/modify";
			// Like modifyGroupMessageLikeCnt, this POST carries its data in the query string and
			// sends no form pairs.
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, query, null);
			if (response != null && !response.isEmpty())
			{
				JSONObject jsonObj = new JSONObject(response);
				String result = jsonObj.getString("result");
				if(result.equalsIgnoreCase("success"))
				{
					ret = 1;
				}
			}
		} catch (Exception e) {
		}
		params.size();
		return ret;
	}
	
	/**
	 * Opens the memo of params (index 0 its idx, then 1 its type) on the server's open-memo page;
	 * returns the server's "result", or null when there is no reply. With fewer than two params it
	 * throws IndexOutOfBoundsException.
	 */
	public String openMemoItem(ArrayList<NameValuePair> params)
	{
		String ret = null;
		Post openedMemo = new Post();
		openedMemo.mIdx = params.get(0).getValue();
		openedMemo.mContentType = params.get(1).getValue();
		try {
			// Both values are inserted as they are, without URL encoding.
			String query = String.format("idx=%s&type=%s", openedMemo.mIdx, openedMemo.mContentType);
			String response = ApiHttpClient.getInstance().getDataFromServer("https",
					ApiHttpClient.HTTP_GET_METHOD, "www.service.example", 443, "/web/openmemo", query, null);
			if (response != null && !response.isEmpty()) {
				// The reply's "result" is returned as text. A reply without that key throws, and
				// the method returns null.
				ret = new JSONObject(response).getString("result");
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Posts params as the form body. It returns the server's "result" text, which may be any
	 * value, or "failure" when there is no reply or parsing throws.
	 */
	public String regrabMessage(ArrayList<NameValuePair> params)
	{
		String ret = "failure";
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			
			String path = "/web/regrab/clone_message";
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, null, params);
			
			// length() > 0 is the same test as the !isEmpty() checks in the other methods.
			if (response != null && response.length() > 0 )
			{				
				JSONObject resultObj = new JSONObject(response);
				ret = resultObj.getString("result");
							
			}
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Posts params as the form body to the send-action endpoint. It returns the reply's "result"
	 * text, or null when the reply is empty or cannot be parsed.
	 */
	public String sendGCMRegId(ArrayList<NameValuePair> params)
	{
		String ret = null;
		try {
			ApiHttpClient wepwareHttpClient = ApiHttpClient.getInstance();
			String path = "/web/smart/send_action.do";
			String response = wepwareHttpClient.getDataFromServer("https", 
					ApiHttpClient.HTTP_POST_METHOD, "www.service.example", 443, path, null, params);
			
			if (response != null && !response.isEmpty()) {
				JSONObject resultObj = new JSONObject(response);
				ret = resultObj.getString("result");			
			}
		} catch (Exception e) {
		}
		return ret;
	}
}
