/*
 * Declares the auto-login call. Retrofit sends each entry of info as a URL-encoded form field to
 * web/mobile/autologin and parses the reply into a LoginResponse.
 */
package com.quaronix.wepware.api;

import com.quaronix.wepware.login.data.LoginResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit declaration of AuthApi.autoLogin: the same form POST.
 */
public interface AuthService {
	@FormUrlEncoded
	@POST("web/mobile/autologin")
	Call<LoginResponse> autoLoginWithWepware(@FieldMap HashMap<String, String> info);
}
