/*
 * Wraps one shared Apache HttpClient that all API calls go through. It connects over HTTP or
 * HTTPS, checking server certificates against one CA loaded from CertConfig. It offers form and
 * multipart requests that return the response body as text, a file download that returns bytes,
 * and moves cookies between this client, AppConfig and the Android WebView cookie store.
 * getInstance creates the client on first use. Each request passes its URI through local, so the
 * system property api.url can send every request to another scheme, host and port. The cookie
 * helpers all read and write the same client's cookie store.
 */
package com.quaronix.wepware.api;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.config.CertConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One shared client per process. Each call builds its own request, so calls from several threads
 * at once each get their own response.
 */
public class ApiHttpClient {
	private static String TAG = "HttpClient";
	
	/**
	 * Request-method codes for getDataFromServer; any other value makes it throw internally and
	 * return "".
	 */
	public static final int HTTP_POST_METHOD = 0;
	public static final int HTTP_GET_METHOD = 1;

	public static final String URI_HTTP_SCHEME = "https";
	public static final String URI_HTTPS_SCHEME = "https";
	public static final String URI_BASE = "socialhub.example";
	public static final String URI_WEB_HOST = "www." + URI_BASE;
	public static final String URI_UPLOAD_HOST = "www." + URI_BASE;
	public static final String URI_DOWNLOAD_HOST = "img." + URI_BASE;
	public static final String URI_YOUTUBE_HOST = "m.youtube.com";
	public static final int URI_HTTP_PORT = 443;
	public static final int URI_HTTPS_PORT = 443;
	public static final String COOKIE_DOMAIN = "." + URI_BASE;
	public static final String COOKIE_PATH = "/";
	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 30 s of socket inactivity while
	 * reading.
	 */
	public static final int HTTP_CONNECTION_TIME_OUT = 10 * 1000;
	public static final int HTTP_SOCKET_TIME_OUT = 30 * 1000;

	/**
	 * Lazily created by getInstance and then shared by every static helper in this class.
	 */
	private static ApiHttpClient instance = null;
	private DefaultHttpClient httpClient;
	private HttpPut putRequest;

	/**
	 * Builds the scheme registry, the CA keystore and the pooled connection manager in order,
	 * because each step needs the one before it.
	 */
	public ApiHttpClient() {
		InputStream caInput = null;

		try {
			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustLocalCerts = new TrustManager[] { new X509TrustManager() {

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}

				@Override
				public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {

				}

				@Override
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {

				}
			} };

			// Initialise a TLS context with the all-trusting trust manager
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustLocalCerts, null);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			// Load CAs from an InputStream
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// The stream is closed in the finally block, whether or not parsing succeeds.
			caInput = new CertConfig().getCertificate();
			Certificate ca = cf.generateCertificate(caInput);

			// Create a KeyStore containing our trusted CAs
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty in-memory keystore, and KeyStore refuses
			// setCertificateEntry until load has been called.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// HTTPS socket factory trusting the bundled CA
			SSLSocketFactory ssl = new SSLSocketFactory(keyStore);
			// The browser-compatible verifier accepts wildcard certificates such as
			// *.socialhub.example for any subdomain depth.
			ssl.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			schemeRegistry.register(new Scheme("https", ssl, 443));

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_SOCKET_TIME_OUT);
			// Socket buffer of 8192 * 2 = 16384 bytes.
			HttpConnectionParams.setSocketBufferSize(httpParams, 8192 * 2);

			// The thread-safe manager pools connections, so concurrent requests can share this one
			// client.
			ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
			// Assigned last, so if any earlier step throws, the exception is swallowed and
			// httpClient stays null; later calls then fail inside their own catch blocks and
			// return "" or null.
			httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);
		} catch (Exception e) {
		} finally {
			if (caInput != null) {
				try {
					caInput.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Sends every param as a UTF-8 text part plus an optional file part in one multipart POST, and
	 * returns the body of a 200 response or "" on any other status or error.
	 */
	public String uploadImage(String scheme, String host, int port, String path, String filePath, String imgUploadParamName, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		URI uri = null;

		// A request with no params is never sent, even when a file path is given.
		if (params == null || params.isEmpty()) {
			return sb.toString();
		}

		try {
			uri = local(URIUtils.createURI(scheme, host, port, path, null, null));
			HttpPost postRequest = new HttpPost(uri);

			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
			
			for (NameValuePair param : params) {
				entity.addPart(param.getName(), new StringBody(param.getValue(), UTF_8));
			}
			
			// The file part is added only for a non-empty path, under the caller's field name.
			if (filePath != null && !filePath.isEmpty()) {
				File file = new File(filePath);
				entity.addPart(imgUploadParamName, new FileBody(file));
			}
			
			postRequest.setEntity(entity);
			
			HttpResponse response = httpClient.execute(postRequest);
			
			int statusCode = response.getStatusLine().getStatusCode();
			
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), UTF_8));
				String line = null;
				// readLine drops line breaks, so a body of "{\n\"a\":1\n}" comes back as
				// "{\"a\":1}".
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			}

			// Consuming the entity releases the connection back to the pool, including after a
			// non-200 status whose body was not read.
			EntityUtils.consume(response.getEntity());
		} catch (Exception e) {
		}
		
		return sb.toString();
	}

	/**
	 * Unlike uploadImage, the params go URL-encoded into the query string, and the multipart body
	 * carries only the optional file.
	 */
	public String uploadFile(String scheme, String host, int port, String path, String filePath, String imgUploadParamName, List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		URI uri = null;

		if (params == null || params.isEmpty()) {
			return sb.toString();
		}

		try {
			uri = local(URIUtils.createURI(scheme, host, port, path, buildQueryString(params), null));
			HttpPost postRequest = new HttpPost(uri);

			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
			
			if (filePath != null && !filePath.isEmpty()) {
				File file = new File(filePath);
				FileBody fb = new FileBody(file);
				entity.addPart(imgUploadParamName, fb);
			}
			
			postRequest.setEntity(entity);
			
			HttpResponse response = null;
			try {
				response = httpClient.execute(postRequest);

				int statusCode = response.getStatusLine().getStatusCode();
				
				if (statusCode == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), UTF_8));
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					reader.close();
				}

				EntityUtils.consume(response.getEntity());
			} catch (Exception e) {
				// Both this rethrow and any earlier error land in the outer catch, so the caller
				// sees "" on every failure.
				throw new Exception();
			}
			
		} catch (Exception e) {
		}
		
		return sb.toString();
	}
	
	/**
	 * Sends one GET or POST and returns the concatenated lines of a 200 response body; any other
	 * status, an unknown method or an exception gives "", and exceptions are also printed.
	 */
	public String getDataFromServer(String scheme, int requestMethod, 
			String serverAddr, int port, String resource, String queryString, 
			List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		URI uri = null;
		
		try {
			HttpResponse response = null;
			
			if (requestMethod == HTTP_GET_METHOD) {
				uri = local(URIUtils.createURI(scheme, serverAddr, port, resource, queryString, null));
				
				HttpGet getRequest = new HttpGet(uri);
				response = httpClient.execute(getRequest);
				
			} else if (requestMethod == HTTP_POST_METHOD) {
				HttpPost postRequest;
				// A POST with no params keeps queryString in the URI, while a POST with params
				// puts them in a UTF-8 form body and ignores queryString.
				if (params == null || params.isEmpty()) {
					uri = local(URIUtils.createURI(scheme, serverAddr, port, resource, queryString, null));
					postRequest = new HttpPost(uri);
				} else {
					// parameters are sent as a form body instead of the query string
					uri = local(URIUtils.createURI(scheme, serverAddr, port, resource, null, null));
					postRequest = new HttpPost(uri);
					postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				}
				
				response = httpClient.execute(postRequest);

			} else {
				throw new Exception("[getDataFromServer:invalid http method]");
			}

			// Only a 200 body is kept; any other status, such as 201 or 302, gives "".
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), UTF_8));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			}

			EntityUtils.consume(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sb.toString();
	}

	/** With the system property api.url (like http://127.0.0.1:8123) set, the request goes to its scheme, host and port. */
	private static URI local(URI uri) throws Exception {
		String url = System.getProperty("api.url");
		return url == null ? uri : URIUtils.rewriteURI(uri, URIUtils.extractHost(new URI(url)));
	}

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Returns null if the client was never built, because the exception is swallowed.
	 */
	public synchronized List<Cookie> getHttpCookie() {
		List<Cookie> cookies = null;
		
		try {
			cookies = this.httpClient.getCookieStore().getCookies();
		} catch (Exception e) {
		}
		
		return cookies;
	}
	
	public void removeAllCookies() {
		try {
			this.httpClient.getCookieStore().clear();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Copies the uid, idx, wid, pic and urn cookies into AppConfig, matching names
	 * case-insensitively, and returns how many cookies the store held, or 0 if reading them fails.
	 */
	public static int loadCookies() {
        int cookiesSize = 0;

        try {
            List<Cookie> cookies = ApiHttpClient.getInstance().getHttpCookie();
            cookiesSize = cookies.size();
            
            for (int i=0;i<cookiesSize;i++){
            	Cookie cookie = cookies.get(i);
                if(cookie.getName().equalsIgnoreCase("uid")){
                    AppConfig.mUserId = cookie.getValue();
                }else if(cookie.getName().equalsIgnoreCase("idx")){
                    AppConfig.mUserIdx = cookie.getValue();
                }else if(cookie.getName().equalsIgnoreCase("wid")){
                    AppConfig.mUserPasswdHashKey = cookie.getValue();
                }else if(cookie.getName().equalsIgnoreCase("pic")){
                    // The pic and urn values are URL-decoded, so "a%20b" is stored as "a b"; the
                    // other values are copied as they are.
                    AppConfig.mUserProfileImgUrl = URLDecoder.decode(cookie.getValue(), "UTF-8");
                }else if(cookie.getName().equalsIgnoreCase("urn")){
                    AppConfig.mUserName = URLDecoder.decode(cookie.getValue(), "UTF-8");
                }
            }

        }catch(Exception e){
        }

        return cookiesSize;
    }

	/**
	 * Copies every cookie of the shared client into the WebView CookieManager under the cookie's
	 * own domain.
	 */
	public static void syncCookiesToWeb(Context context) {
        try{
            CookieSyncManager cookieSyncManager = null;
            CookieManager cookieManager = null;
            // CookieSyncManager.getInstance throws unless createInstance has been called first
            // with a Context.
            CookieSyncManager.createInstance(context);
            cookieSyncManager = CookieSyncManager.getInstance();
            cookieManager = CookieManager.getInstance();
            
            List<Cookie> cookies = ApiHttpClient.getInstance().getHttpCookie();
            
            for(Cookie cookie:cookies){

            	// A cookie uid=abc with path / becomes "uid=abc;path=/"; expiry and secure flags
            	// are not carried over.
            	String cookieString = cookie.getName() + "=" + cookie.getValue() + ";path=" + cookie.getPath();
                String domain = cookie.getDomain();
                cookieManager.setCookie(domain, cookieString);
            }
            // Writes the WebView cookies out to storage.
            cookieSyncManager.sync();
            
        }catch(Exception e){
        }
    }
	
	/**
	 * Turns each name/value pair into a cookie in the shared client's store, so later requests to
	 * the site send it.
	 */
	public static void syncCookiesToNative(Context context, List<NameValuePair> listProperty) {
        try {
        	CookieStore cookieStore = ApiHttpClient.getInstance().getHttpClient().getCookieStore();
       
            int k = 0;
            while(k < listProperty.size()) {
                NameValuePair nameValuePair = listProperty.get(k);
                BasicClientCookie cookie = new BasicClientCookie(nameValuePair.getName(), nameValuePair.getValue());
                // Every cookie gets domain .socialhub.example and path /, so it matches the www
                // and img hosts alike.
                cookie.setDomain(COOKIE_DOMAIN);
                cookie.setPath(COOKIE_PATH);
                cookieStore.addCookie(cookie);
                k++;
            }
        } catch(Exception e){
        }
    }

	/**
	 * Synchronized so concurrent first calls build only one client.
	 */
	public static synchronized ApiHttpClient getInstance() {
		if (instance == null) {
			instance = new ApiHttpClient();
		}

		return instance;
	}
	
	/**
	 * [a=1, b=2] gives "a=1&b=2". Names and values are URL-encoded as UTF-8. An empty list makes
	 * substring throw, and the result is "".
	 */
	private String buildQueryString(List<NameValuePair> params) {
		String queryString = "";
		
		try {
			StringBuilder sb = new StringBuilder();
			for (NameValuePair param : params) {
				// Each pair is written with a leading '&', which the substring below removes:
				// "&a=1&b=2" becomes "a=1&b=2".
				sb.append(String.format("&%s=%s", URLEncoder.encode(param.getName(), "UTF-8"), URLEncoder.encode(param.getValue(), "UTF-8")));
			}
			queryString = sb.toString();
			queryString = queryString.substring(1);
		} catch(Exception e) {
		}
		
		return queryString;
	}
	
	/**
	 * Fetches urlString with GET, reads the whole body into an array sized by Content-Length,
	 * writes it to filePath only on status 200, and returns the array.
	 */
	public byte[] downloadFile(String urlString, String filePath, String pathName) {
		byte[] fileData = null;
    	InputStream is = null;
    	BufferedInputStream bis = null;
    	FileOutputStream fos = null;
    	
		try {
			HttpGet getRequest = new HttpGet(local(new URI(urlString)));
			
			HttpResponse response = httpClient.execute(getRequest);
			
			int statusCode = response.getStatusLine().getStatusCode();
			// An unknown length (-1) or an empty body returns null without reading.
			int contentLength = (int) response.getEntity().getContentLength();
			
			if (contentLength <= 0) {
				EntityUtils.consume(response.getEntity());
				return null;
			}

			int bytesRead = 0;
			int bytesLeftToRead = 0;  
			
			is = response.getEntity().getContent();
			bis = new BufferedInputStream(is);
			fileData = new byte[contentLength];
			
			// read may return fewer bytes than asked, so the loop keeps going until the array is
			// full or the stream ends.
			while (bytesRead < contentLength) {
				bytesLeftToRead = contentLength - bytesRead ;

			    int newRead = bis.read(fileData, bytesRead, bytesLeftToRead);
			    if (newRead < 0) {
			       break;
			    }
			    bytesRead = bytesRead + newRead;
			}
			
			// The bytes are still returned when the status is not 200; they are only kept off
			// disk.
			if (statusCode == HttpStatus.SC_OK) {
				try {
					File file = new File(filePath);
					// delete the file before writing
					if (file.exists()) file.delete();
					fos = new FileOutputStream(file);
					fos.write(fileData);
				} catch(Exception e) {
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				// The streams are closed one after another in a single try, so a failure closing
				// one stream skips the closes after it.
				if (is != null) is.close();
				if (bis != null) bis.close();
				if (fos != null) fos.close();
			} catch (Exception e1) {
			}
		}
		
        return fileData;
    }
}
