package com.quaronix.wepware.api;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.apache.http.NameValuePair;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;

/**
 * Retrofit counterpart of ApiHttpClient, one instance per process. Its OkHttp client keeps no
 * cookies of its own: it sends ApiHttpClient's cookies and stores the ones it receives there, so
 * both clients share one session. The Java system property "api.url" (scheme, host and port)
 * replaces the base URL when it is set.
 */
public class RestApiClient {
	private static final String TAG = "RestApiClient";
	private static final String BASE_URL = "https://www.service-host.example/";

	private static RestApiClient instance = null;
	private Retrofit retrofit;
	private Gson gson;
	// The api.url this client was built for; getInstance builds a new one when it changes.
	private final String apiUrl = System.getProperty("api.url");

	/**
	 * Moves cookies between OkHttp's form and the Apache store of ApiHttpClient, in both
	 * directions.
	 */
	private CookieJar cookieJar = new CookieJar() {
		@Override
		public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			try {
				for (Cookie cookie : cookies) {
					BasicClientCookie httpCookie = new BasicClientCookie(cookie.name(), cookie.value());
					httpCookie.setDomain(cookie.domain());
					httpCookie.setPath(cookie.path());
					httpCookie.setSecure(cookie.secure());
					// A session cookie gets no expiry date, so the Apache store never treats it as
					// expired.
					if (cookie.persistent()) {
						httpCookie.setExpiryDate(new Date(cookie.expiresAt()));
					}
					ApiHttpClient.getInstance().getHttpClient().getCookieStore().addCookie(httpCookie);
				}
			} catch (Exception e) {
			}
		}

		/**
		 * Only cookies whose domain and path match the request are sent, as ApiHttpClient does.
		 */
		@Override
		public List<Cookie> loadForRequest(HttpUrl url) {
			List<Cookie> cookies = new ArrayList<Cookie>();
			try {
				for (org.apache.http.cookie.Cookie httpCookie : ApiHttpClient.getInstance().getHttpCookie()) {
					// The leading dot of the Apache form is dropped. domain() makes the cookie
					// match the host and its subdomains, and a null path becomes "/", which
					// matches every path.
					Cookie cookie = new Cookie.Builder()
							.name(httpCookie.getName())
							.value(httpCookie.getValue())
							.domain(httpCookie.getDomain().replaceFirst("^\\.", ""))
							.path(httpCookie.getPath() == null ? "/" : httpCookie.getPath())
							.build();
					// Expiry is checked here because the built OkHttp cookie carries no expiry of
					// its own.
					if (cookie.matches(url) && !httpCookie.isExpired(new Date())) {
						cookies.add(cookie);
					}
				}
			} catch (Exception e) {
			}
			return cookies;
		}
	};

	private RestApiClient() {
		gson = new Gson();

		OkHttpClient httpClient = new OkHttpClient.Builder()
				.connectTimeout(ApiHttpClient.HTTP_CONNECTION_TIME_OUT, TimeUnit.MILLISECONDS)
				.readTimeout(ApiHttpClient.HTTP_SOCKET_TIME_OUT, TimeUnit.MILLISECONDS)
				.cookieJar(cookieJar)
				.build();

		retrofit = new Retrofit.Builder()
				.baseUrl(apiUrl == null ? BASE_URL : apiUrl + "/")
				.client(httpClient)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.build();
	}

	public static RestApiClient getInstance(Context context) {
		// Rebuilds whenever api.url differs from the value the instance was built with, including
		// when it is set or cleared. Objects.equals counts two nulls as equal.
		if (instance == null || !Objects.equals(instance.apiUrl, System.getProperty("api.url"))) {
			instance = new RestApiClient();
		}

		return instance;
	}

	public Retrofit getRetrofit() {
		return retrofit;
	}

	public Gson getGson() {
		return gson;
	}

	/**
	 * Same as AuthApi.syncCookies: every cookie of the shared store goes to the native store and
	 * the WebView, then the session values are reloaded into AppConfig.
	 */
	public void syncCookies(Context context) {
		// Only names and values are passed on; domain, path and expiry are not.
		ArrayList<NameValuePair> dictKeyValue = new ArrayList<NameValuePair>();
		for (org.apache.http.cookie.Cookie cookie : ApiHttpClient.getInstance().getHttpCookie()) {
			dictKeyValue.add(new BasicNameValuePair(cookie.getName(), cookie.getValue()));
		}
		ApiHttpClient.syncCookiesToNative(context, dictKeyValue);
		ApiHttpClient.syncCookiesToWeb(context);
		ApiHttpClient.loadCookies();
	}
}
