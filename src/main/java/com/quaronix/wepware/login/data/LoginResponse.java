/*
 * Gson fills these fields from the server's login reply, keeping error and userCookie as raw JSON
 * objects.
 */
package com.quaronix.wepware.login.data;

import com.google.gson.annotations.SerializedName;

import com.google.gson.JsonObject;

/**
 * 서버에 요청 후 돌아오는 응답 값
 */
public class LoginResponse {

    public LoginResponse() {

    }

    @SerializedName("result")
    public String mResult;

    @SerializedName("error")
    public JsonObject mError;

    @SerializedName("userCookie")
    public JsonObject mUserCookie;
}
