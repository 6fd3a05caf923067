package com.quaronix.wepware.api;

import com.google.gson.JsonObject;
import com.quaronix.wepware.login.data.LoginResponse;

import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit declarations of the AuthApi requests: same paths and parameters.
 */
public interface AuthRestApi {
	// AuthApi.signIn: POST with the parameters in the query string and no body.
	@POST("web/mobile/login")
	Call<LoginResponse> signInWithWepware(@QueryMap HashMap<String, String> params);

	// AuthApi.findInfo: action (searchid / searchpw) and keyword.
	@GET("web/membership/json.do")
	Call<JsonObject> findInfo(@QueryMap HashMap<String, String> params);

	// AuthApi.signUp: the fields as text parts, the photo as the "profileImg" file part.
	@Multipart
	@POST("web/mobile/membership/join")
	Call<LoginResponse> signUpWithWepware(@PartMap HashMap<String, RequestBody> params, @Part MultipartBody.Part profileImg);
}
