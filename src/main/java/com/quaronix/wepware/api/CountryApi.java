/*
 * Reads country lists from the server and turns each JSON item into a CodeItem. getCountryCntList
 * returns null unless the answer is a success, while getCountryList always returns a list, empty
 * on any failure. getCountryList also stores the server's "myCountryCode" through
 * MainActivity.setCurCountryCode before it reads the list.
 */
package com.quaronix.wepware.api;

import com.quaronix.wepware.MainActivity;
import com.quaronix.wepware.model.CodeItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryApi {
	
	private static final String tag = "CountryApi";
	
	//국가별 유저 숫자 리스트: null when there is no answer or it holds no list
	public ArrayList<CodeItem> getCountryCntList() {
		ArrayList<CodeItem> codeList = null;
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/membership/country/totalnumber", null, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				String result = jsonObject.getString("result");
				if(result.equalsIgnoreCase("success")) {
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// The list is created only after a success result and the "data" array are
					// both read, so a success with an empty array gives an empty list rather than
					// null.
					codeList = new ArrayList<CodeItem>();
					
					for(int i = 0, count = jsonArray.length(); i < count; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						CodeItem data = new CodeItem();
						data.mName = item.getString("countryName");
						data.mCode = item.getString("countryCode");
						data.mCount = item.getInt("sum");
						// If a later item lacks a key, the exception stops the loop and the items
						// added before it are still returned.
						codeList.add(data);
					}
				}
			}
		} catch(Exception e) {
		}
		return codeList;
	}
	
	//국가 리스트
	public ArrayList<CodeItem> getCountryList() {
		// Starting from an empty list means callers never get null; any failure returns whatever
		// was added so far.
		ArrayList<CodeItem> codeList = new ArrayList<CodeItem>();
		try {
			String jsonData = ApiHttpClient.getInstance().getDataFromServer("https", ApiHttpClient.HTTP_GET_METHOD, "www.service-host.example", 443, "/web/mobile/membership/country/code", null, null);
			
			if(jsonData != null && !jsonData.isEmpty()) {
				JSONObject jsonObject = new JSONObject(jsonData);
				String result = jsonObject.getString("result");
				if(result.equalsIgnoreCase("success")) {
					String code = jsonObject.getString("myCountryCode");
					// The code is stored before "data" is read, so a success answer without the
					// array still updates the current country while returning an empty list.
					MainActivity.setCurCountryCode(code);
					
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					
					for(int i = 0, count = jsonArray.length(); i < count; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						CodeItem data = new CodeItem();
						data.mName = item.getString("countryName");
						data.mCode = item.getString("countryCode");
						
						codeList.add(data);
					}
				}
			}
		} catch(Exception e) {
		}
		
		return codeList;
	}
	
}
