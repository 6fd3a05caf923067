package com.quaronix.wepware.api;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.Post;
import com.quaronix.wepware.util.CommonUtil;
import com.quaronix.wepware.util.MediaUtils;

public class MemoApi {
	private final String apiName = "MemoApi";
	public MemoApi()
	{
	
	}

	/**
	 * POSTs the given pairs to the memo endpoint and returns the integer "result" from the reply.
	 * It returns 0 when the reply is null or empty, is not valid JSON, or has no integer "result".
	 */
	public int addNewOpenMemo(ArrayList<NameValuePair> parameterList)
	{
		int cnt = 0;
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/memo/json.do", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				cnt = json.getInt("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return cnt;
	}
	
	/**
	 * subUrl is sent as the GET query string. isPageGrab switches from the memo endpoint to the
	 * favorite storage endpoint. The return value is the reply's integer "result", or 0 on any
	 * failure.
	 */
	public int deleteMemo(String subUrl, boolean isPageGrab)
	{
		int cnt = 0;
		
		try {
			String path = "/web/memo/json.do";
			if (isPageGrab) {
				path = "/web/favorite/storage/json.do";
			}
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, path, subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				cnt = json.getInt("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return cnt;
	}
	
	/**
	 * Builds one Post per entry of the reply's "bindList", filling only its indexes, type,
	 * description, link code and raw HTTPS image URL. If an entry lacks one of these keys, the
	 * exception ends the loop, and the entries already added stay in the returned list.
	 */
	public ArrayList<Post> getBindList(String subUrl)
	{
		ArrayList<Post> list = new ArrayList<Post>();
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, "/web/bind/grab/json.do", subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArray = json.getJSONArray("bindList");
				Post post;
				for( int i=0; i<jsonArray.length(); i++ )
				{
					post = new Post();
					JSONObject object = jsonArray.getJSONObject(i);
					
					post.mPidx = object.getString("pidx");
					post.mIdx = object.getString("idx");
					post.mContentType = object.getString("type");
					post.mDescription = object.getString("description");
					post.mLinkCode = object.getString("linkcode");
					post.mOrgImgUrl = object.getString("imgrawHTTPS");
					// Only entries whose type matches the page-grab type, ignoring case, and whose
					// image URL MediaUtils reports as a video get a player URL. Every other Post
					// keeps mVideoPlayerUrl at its default.
					if(post.mContentType.equalsIgnoreCase(AppConfig.PAGE_GRAB_TYPE))
					{
						if(MediaUtils.isVideoUrl(post.mOrgImgUrl))
						{
							post.mVideoPlayerUrl = MediaUtils.getVideoPlayerUrl(post.mOrgImgUrl);
						}
					}					
					
					list.add(post);
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return list;
	}
	
	/**
	 * Returns the reply's "codes" string for the item named in subUrl, or "" on any failure.
	 * getMemoList treats that empty result as having no iframe.
	 */
	public String getHTMLCODE(String subUrl)
	{
		String dataStr = "";
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, "/web/favorite/embedded/json.do", subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				dataStr = json.getString("codes");
 			}
		}
		catch(Exception e)
		{
		}
		
		return dataStr;
	}	
	
	/**
	 * Unlike the other readers, this one does not check for an empty reply. A null or malformed
	 * body throws inside the try, and the method returns null. A Post is built only when "result"
	 * equals "success", ignoring case, and the fields are read from data.memo.
	 */
	public Post getMemo(String subUrl)
	{
		Post post = null;
	
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, "/web/openmemo", subUrl, null);
			JSONObject json = new JSONObject(jsonStr);
			String result = json.getString("result");
			if(result.equalsIgnoreCase("success"))
			{
				json = json.getJSONObject("data");
				json = json.getJSONObject("memo");		
				// The Post is assigned before any field is read. If a key is missing further down,
				// the caller gets a partly filled Post instead of null.
				post = new Post();
					
				post.mIdx = json.getString("idx");
				post.mEncIdx = json.getString("encIdx");
				post.mFolderIdx = json.getString("categoryIdx");
				post.mFolderName = json.getString("categoryName");
				post.mDescription = json.getString("description");
				post.mSiteUrl = json.getString("siteUrl");
				post.mSiteUrlTitle = json.getString("siteUrlTitle");
				post.mOrgImgUrl = json.getString("imgRawHTTPS");
				post.mThumbnailImgUrl = json.getString("imgThumbHTTPS");
				post.mRawText = json.getString("rawText");
				post.mContentType = json.getString("type");
				post.mBindFirstContentType = json.getString("contentType");
				post.mIsOpen = json.getInt("isOpen");
				post.mIsOpenAuth = json.getInt("isOpenAuth");
				post.mReplyCnt = json.getInt("replyCount");
				post.mLikeCnt = json.getInt("likeCount");
				// optBoolean yields false when "likeFlag" is absent, whereas the getInt reads
				// around it throw and stop the parse.
				post.mIsLike = json.optBoolean("likeFlag");
				post.mRegrabCnt = json.getInt("regrabCount");
				post.mTileCnt = json.getInt("cropCount");
				post.mX1 = json.getInt("x1");
				post.mY1 = json.getInt("y1");
				post.mX2 = json.getInt("x2");
				post.mY2 = json.getInt("y2");
				post.mResolutionX = json.getInt("resolutionX");
				post.mResolutionY = json.getInt("resolutionY");
				post.mImgWidth = json.getInt("width");
				post.mImgHeight = json.getInt("height");
				post.mCreateTime = json.getString("simpleCreated");
				post.mGmtTimezone = json.getString("gmttimeZone");
				post.mCreateTimestamp = json.getLong("createdTime");
				post.mUpdateTimestamp = json.getLong("updated");
				// This replaces the "gmttimeZone" value read two lines above. The field ends up
				// holding CommonUtil's local date-time text for the update timestamp.
				post.mGmtTimezone = CommonUtil.toLocalDateTime(post.mUpdateTimestamp);
 				JSONObject user = json.getJSONObject("user");
 				post.mUserId = user.getString("id");
 				post.mUserIdx = user.getString("idx");
 				post.mUserName = user.getString("fullName");
 				post.mUserProfileImgUrl = user.getString("fullPicHTTPS");
 				
 				post.mDescriptionForList = json.getString("descriptionForList");
 				 				
 			}
		}
		catch(Exception e)
		{
		}
		
		return post;
	}
	
	/**
	 * action only decides whether the mobile flag is added. The flag is appended with '&', so
	 * subUrl is expected to already hold at least one parameter; for example "page=1" becomes
	 * "page=1&ismobile=1". Each entry of "memoList" becomes a Post, mapped the same way as in
	 * getMemo.
	 */
	public ArrayList<Post> getMemoList(int action, String subUrl)
	{
		ArrayList<Post> list = new ArrayList<Post>();
		
		try {
			// these list actions ask for the mobile variant
			if( (action == AppConfig.CONTENT_SUBSCRIPTION_FEED_IDX) ||
				(action == AppConfig.CONTENT_EXPLORE_IDX) ||
				(action == AppConfig.CONTENT_GRAB_BOARD_IDX) )
			{
				subUrl = subUrl + "&ismobile=1";
			}
			
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, "/web/memo/mine/json.do", subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				JSONArray jsonArray = json.getJSONArray("memoList");
				Post post;
				for( int i=0; i<jsonArray.length(); i++ )
				{
					post = new Post();
					JSONObject object = jsonArray.getJSONObject(i);
					
					post.mIdx = object.getString("idx");
					post.mEncIdx = object.getString("encIdx");
					post.mFolderIdx = object.getString("categoryIdx");
					post.mFolderName = object.getString("categoryName");
					post.mDescription = object.getString("description");
					post.mSiteUrl = object.getString("siteUrl");
					
					post.mSiteUrlTitle = object.getString("siteUrlTitle");
					// A title holding the literal text "null", in any letter case, is cleared to
					// an empty string.
					if (post.mSiteUrlTitle != null && post.mSiteUrlTitle.equalsIgnoreCase("null")) {
						post.mSiteUrlTitle = "";
					}
					
					post.mOrgImgUrl = object.getString("imgRaw");
					post.mThumbnailImgUrl = object.getString("imgThumbHTTPS");
					post.mRawText = object.getString("rawText");
					post.mContentType = object.getString("type");
					post.mBindFirstContentType = object.getString("contentType");
					// This is a substring test, so any type string containing the character 2
					// matches. Each match makes one more blocking request through getHTMLCODE with
					// the query "idx=<mIdx>"; for example, mIdx "57" sends "idx=57".
					if (post.mContentType.contains("2")) {
						// embedded content: use the iframe code in place of the site url
						String htmlCode = getHTMLCODE(String.format("idx=%s", post.mIdx));
						
						// Both tags are checked on a lower-cased copy. Any other result, including
						// "" from a failed lookup, leaves mSiteUrl as the site URL read above.
						if ( (htmlCode.toLowerCase().contains("<iframe "))
								&& (htmlCode.toLowerCase().contains("</iframe>")) ) {
							post.mSiteUrl = htmlCode;
						}
					}
					
					post.mIsOpen = object.getInt("isOpen");
					post.mIsOpenAuth = object.getInt("isOpenAuth");
					post.mReplyCnt = object.getInt("replyCount");
					post.mLikeCnt = object.getInt("likeCount");
					post.mIsLike = object.optBoolean("likeFlag");
					post.mRegrabCnt = object.getInt("regrabCount");
					post.mTileCnt = object.getInt("cropCount");
					post.mX1 = object.getInt("x1");
					post.mY1 = object.getInt("y1");
					post.mX2 = object.getInt("x2");
					post.mY2 = object.getInt("y2");
					post.mResolutionX = object.getInt("resolutionX");
					post.mResolutionY = object.getInt("resolutionY");
					post.mImgWidth = object.getInt("width");
					post.mImgHeight = object.getInt("height");
					post.mCreateTime = object.getString("simpleCreated");
					post.mGmtTimezone = object.getString("gmttimeZone");
					post.mCreateTimestamp = object.getLong("createdTime");
					post.mUpdateTimestamp = object.getLong("updated");
					// As in getMemo, the stored timezone text is replaced by the local date-time
					// text of the update timestamp.
					post.mGmtTimezone = CommonUtil.toLocalDateTime(post.mUpdateTimestamp);
					
					JSONObject user = object.getJSONObject("user");
					post.mUserId = user.getString("id");
					post.mUserIdx = user.getString("idx");
					post.mUserName = user.getString("fullName");
					
					post.mDescriptionForList = object.getString("descriptionForList");
					
					
					post.mUserProfileImgUrl = user.getString("fullPicHTTPS");
					// A Post is added only after all of its fields are read. A missing key in any
					// entry ends the loop, and the list keeps only the entries before it.
					list.add(post);
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return list;
	}
	
	
	/**
	 * Returns the reply's integer "status" only when "result" is "success", ignoring case. It
	 * returns -1 when there is no reply, the result is anything else, or parsing fails.
	 */
	public int getSubscriptionStatus(String subUrl)
	{
		int status = -1;
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.wepware.com", 443, "/web/subscription/status.do", subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				String result = json.getString("result");
				if(result.equalsIgnoreCase("success"))
				{
					status = json.getInt("status");
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return status;
	}
	
	/**
	 * isPageGrab picks the page-grab update endpoint instead of the memo endpoint. The return
	 * value is the integer "result", or 0 on any failure.
	 */
	public int modifyMemo(ArrayList<NameValuePair> parameterList, boolean isPageGrab)
	{
		int cnt = 0;
		
		try {
			String path = "/web/memo/json.do";
			if (isPageGrab) {
				path = "/web/favorite/pagegrab/update/json.do";
			}
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, path, null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				cnt = json.getInt("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return cnt;
	}
	
	/**
	 * Sends a POST whose parameters travel in subUrl, with no body pairs. The caller's likeCnt is
	 * returned unchanged unless the reply is "success" and carries data.nowLikeCount, so passing
	 * the current count gives a fallback on failure.
	 */
	public int modifyMemoLikeCnt(String subUrl, int likeCnt)
	{
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/like/selfservice/modify", subUrl, null);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				String result = json.getString("result");
				if(result.equalsIgnoreCase("success"))
				{
                    json = json.getJSONObject("data");
                    likeCnt = json.getInt("nowLikeCount");
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return likeCnt;
	}
	
	/**
	 * Returns the server's "result" text as it is. The result is "failure" only when there is no
	 * reply or parsing throws.
	 */
	public String regrabMemo(ArrayList<NameValuePair> parameterList)
	{
		String result = "failure";
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/regrab/clone", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				result = json.getString("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns "failure" when there is no reply or parsing throws, and "success" when the server's
	 * result is success. In every other case it returns the server's "errorMsg"; for example,
	 * {"result":"fail","errorCode":"x","errorMsg":"dup"} gives "dup".
	 */
	public String report(ArrayList<NameValuePair> parameterList)
	{
		String res = "failure";
		String errorMsg = "success";
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/report", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				String result = json.getString("result");
				if(!result.equalsIgnoreCase("success"))
				{
					String errorCode = json.getString("errorCode");
					errorMsg = json.getString("errorMsg");
				}
				// errorMsg is still its initial "success" when the server reported success, so
				// this covers both branches.
				res = errorMsg;
 			}
		}
		catch(Exception e)
		{
		}
		
		return res;
	}
	
	/**
	 * POSTs the pairs to the share endpoint and returns the integer "result", or 0 when there is
	 * no reply or parsing fails.
	 */
	public int shareMemo(ArrayList<NameValuePair> parameterList)
	{
		int result = 0;
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/share.do", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				result = json.getInt("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return result;
	}
	
	/**
	 * Returns the server's "result" text, or null on any failure, unlike regrabMemo's "failure"
	 * default, so callers must check for null.
	 */
	public String subscribe(ArrayList<NameValuePair> parameterList)
	{
		String result = null;
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/subscription/insert_ajax.do", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				result = json.getString("result");
			}
		}
		catch(Exception e)
		{
		}
		
		return result;		
	}

	/**
	 * Works like subscribe but calls the delete endpoint, and also returns null when the request
	 * or parse fails.
	 */
	public String unsubscribe(ArrayList<NameValuePair> parameterList)
	{
		String result = null;
		
		try {
			ApiHttpClient connector = ApiHttpClient.getInstance();
			String jsonStr = connector.getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.wepware.com", 443, "/web/subscription/delete_ajax.do", null, parameterList);
			if(jsonStr == null || jsonStr.isEmpty())
			{
			}
			else
			{
				JSONObject json = new JSONObject(jsonStr);
				result = json.getString("result");
 			}
		}
		catch(Exception e)
		{
		}
		
		return result;		
	}
}
