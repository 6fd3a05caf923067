package com.quaronix.wepware.login.data;

import com.google.gson.annotations.SerializedName;

import d.b.c.o;

/**
 * 서버에 요청 후 돌아오는 응답 값
 */
public class LoginResponse {

    public LoginResponse() {

    }

    @SerializedName("result")
    public String mResult;

    @SerializedName("error")
    public o mError;

    @SerializedName("userCookie")
    public o mUserCookie;
}
