/*
 * Calls the login, auto-login, member-lookup and sign-up endpoints through the shared
 * ApiHttpClient singleton, and reads the "result" field of each JSON answer. A success answer
 * makes the client reload its cookies through ApiHttpClient.loadCookies, and syncCookies copies
 * the client's cookies out to the native and web cookie stores. Every exception is swallowed, so
 * callers only see the default return value: 0 for the int methods and null for signUp.
 */
package com.quaronix.wepware.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.quaronix.wepware.config.AppConfig;

public class AuthApi {
	
	private static final String tag = "AuthApi";
	
	/**
	 * Purely local: true only when both AppConfig.mUserId and AppConfig.mUserPasswdHashKey are
	 * non-null and non-empty, so an id of "a" with an empty hash key gives false, and no request
	 * is made.
	 */
	public static boolean checkLogin() {
		if(AppConfig.mUserId != null && !AppConfig.mUserId.isEmpty() 
				&& AppConfig.mUserPasswdHashKey != null && !AppConfig.mUserPasswdHashKey.isEmpty())
			return true;
		
		return false;
	}
	
	//쿠키를 초기화한다.
	public void removeCookies(Context context) {
		// The context argument is not used; only the client's own cookie store is cleared.
		ApiHttpClient.getInstance().removeAllCookies();
	}
	
	//서버와 쿠키를 동기화한다.
	public void syncCookies(Context context) {
		// Copies every cookie held by ApiHttpClient into name/value pairs, pushes them to native
		// and web stores, then reloads.
		ArrayList<NameValuePair> dictKeyValue = new ArrayList<NameValuePair>();
		List<Cookie> httpCookie = ApiHttpClient.getInstance().getHttpCookie();
		for(Cookie cookie : httpCookie) {
			String key = cookie.getName();
			String value = cookie.getValue();
			dictKeyValue.add(new BasicNameValuePair(key, value));
		}
		// The pair list built above goes only to the native sync; the web sync and the reload take
		// no list and run after it in this order.
		ApiHttpClient.syncCookiesToNative(context, dictKeyValue);
		ApiHttpClient.syncCookiesToWeb(context);
		ApiHttpClient.loadCookies();
	}
	
	//자동로그인을 한다.
	public int autoLogin(ArrayList<NameValuePair> nameValuePairs) {
		// 1 means a "success" result and 2 a "failure" result, compared without case, so "SUCCESS"
		// also gives 1; 0 stays for a null or empty body, unparseable JSON, a missing "result" or
		// any other value.
		int ret = 0;
		try {
			// The pairs go in the last argument and the query-string argument is null, the reverse
			// of signIn.
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.service-host.example", 443, "/web/mobile/autologin", null, nameValuePairs);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				String value = jsonObject.getString("result");
				if(value.equalsIgnoreCase("success")) {
					// Cookies are reloaded only after a success answer; a failure or an error
					// leaves them as they were.
					ApiHttpClient.loadCookies();
					ret = 1;
				}
				else if(value.equalsIgnoreCase("failure")) {
					ret = 2;
				}
			}
		} catch(Exception e) {
		}
		
		return ret;
	}
	
	//회원 정보를 찾는다.
	public int findInfo(String params) {
		int ret = 0;
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/membership/json.do", params, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				// The server's integer is returned as is, so a server result of 0 cannot be told
				// apart from no answer or a parse error.
				ret = jsonObject.getInt("result");
			}
		} catch(Exception e) {
		}
		
		return ret;
	}
	
	//로그인을 한다.
	public int signIn(String params) {
		int ret = 0;
		try {
			// The caller's params string goes in the slot where autoLogin passes null, and the
			// pair list is null.
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_POST_METHOD, "www.service-host.example", 443, "/web/mobile/login", params, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				String value = jsonObject.getString("result");
				if(value.equalsIgnoreCase("success")) {
					ApiHttpClient.loadCookies();
					
					ret = 1;
				}
				else if(value.equalsIgnoreCase("failure")) {
					ret = 2;
				}
			}
		} catch(Exception e) {
		}
		
		return ret;
	}
	
	//회원가입을 한다.
	public String signUp(ArrayList<NameValuePair> nameValuePairs, String fileName, String fileParamName) {
		String result = null;
		try {
			// Sends the file named by fileName under the form field fileParamName, together with
			// the pairs.
			String jsonData =  ApiHttpClient.getInstance().uploadImage("https", "www.service-host.example", 443, "/web/mobile/membership/join", fileParamName, fileName, nameValuePairs);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				result = jsonObject.getString("result");
				if(result.equalsIgnoreCase("success")) {
					ApiHttpClient.loadCookies();
				}
				else {
					// result is set before this lookup, so a missing "error" object throws into
					// the catch and the server's result string is still returned.
					JSONObject error = jsonObject.getJSONObject("error");
					String errorCode = error.getString("code");
					String errorMessage = error.getString("message");
				}
			}
		} catch (Exception e) {
		}
		
		return result;
	}
	
}
