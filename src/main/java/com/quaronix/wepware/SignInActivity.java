/*
 * Runs the sign-in screen, where each provider button ends in one login request to the app's
 * server. Google, Facebook, Twitter and Apple first sign in to Firebase. handleFirebaseUser then
 * refreshes the ID token, builds a profile map for the matching provider and passes it to
 * startSnsLogin. Kakao skips Firebase and builds the same map in its user-info callback.
 * startSnsLogin runs SnsLoginTask off the main thread, and its result code picks the main screen
 * or an error toast. When AppConfig.mIsAutoSignIn is set, onCreate instead posts the decrypted
 * saved id and password through Retrofit; otherwise it tries to resume an existing Firebase user
 * or Kakao session.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.api.AuthService;
import com.quaronix.wepware.api.RestApiClient;
import com.quaronix.wepware.auth.ui.login.SignInWithWepwareActivity;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CryptoManager;
import com.quaronix.wepware.login.data.LoginResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignInActivity extends AppCompatActivity {
  /**
   * Sends the profile fields set by setParams to AuthApi.autoLogin on a background thread and maps
   * the integer result: 1 syncs cookies, sets AppConfig.mUserSnsStatus and opens the main screen,
   * 2 shows the id/password mismatch toast, any other value shows the unexpected-error toast. It
   * is an inner class so it can use the outer activity field and the spinner methods; setParams
   * must run before execute because doInBackground reads params.
   */
  public class SnsLoginTask extends AsyncTask<String, Integer, Integer>
  {
    private final String tag = "SnsLoginTask";
    
    /**
     * Filled by setParams; the order of pairs follows the calls there.
     */
    private ArrayList<NameValuePair> params;
    /**
     * Kept as a field so onPostExecute syncs cookies from the same client that made the login
     * call.
     */
    private AuthApi                  snsLoginClient;
    
    @Override
    protected Integer doInBackground(String... args) {
      // Starts at 0, so an exception from the constructor or the call falls to the
      // unexpected-error branch.
      Integer result = 0;
      try {
        snsLoginClient = new AuthApi();
        result = snsLoginClient.autoLogin(params);
      } catch(Exception e) {
      }
      return result;
    }
    
    @Override
    protected void onPostExecute(Integer result) {
      try
      {
        // Hidden first so every branch, including the exception branch, ends with the spinner off.
        hideProgressBar();
        
        if(result==1) {
          // Cookies come from this same AuthApi instance and are copied into the app context
          // before the main screen opens.
          snsLoginClient.syncCookies(getApplicationContext());
          AppConfig.mUserSnsStatus = true;
          AppNavigator.goToMainFromSignIn(activity);
        }
        else if(result==2) {
          onSignInFailed(null);
          Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_id_password_mismatched), Toast.LENGTH_SHORT).show();
        }
        else {
          onSignInFailed(null);
          Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
        }
      }
      catch(Exception e)
      {
        // Any exception while handling the result ends in the same path as an unknown result code.
        onSignInFailed(null);
        Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
      }
    }
    
    @Override
    protected void onPreExecute() { showProgressBar(); }
    
    /**
     * Copies twelve fixed keys into name/value pairs; a key absent from map yields a null value
     * because HashMap.get returns null, and any other keys in map are ignored. Both callers in
     * this class fill all twelve keys.
     */
    public void setParams(final HashMap<String,String> map) {
      params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("fid", map.get("fid")));
      params.add(new BasicNameValuePair("id", map.get("id")));
      params.add(new BasicNameValuePair("password", map.get("password")));
      params.add(new BasicNameValuePair("accessToken", map.get("accessToken")));
      params.add(new BasicNameValuePair("providerId", map.get("providerId")));
      params.add(new BasicNameValuePair("fullName", map.get("fullName")));
      params.add(new BasicNameValuePair("email", map.get("email")));
      params.add(new BasicNameValuePair("profileImgUrl", map.get("profileImgUrl")));
      params.add(new BasicNameValuePair("countryCode", map.get("countryCode")));
      params.add(new BasicNameValuePair("intro", map.get("intro")));
      params.add(new BasicNameValuePair("gender", map.get("gender")));
      params.add(new BasicNameValuePair("device", map.get("device")));
    }
  }
  
  private final static String TAG = "SignInActivity";
  
  /**
   * Request codes for startActivityForResult; onActivityResult matches them to route each result
   * to its provider's handler.
   */
  private static final int RC_GOOGLE_SIGN_IN = 9001;
  private static final int RC_FACEBOOK_LOGIN = 64206;
  private static final int RC_KAKAO_LOGIN    = 1001;
  
  /**
   * Lets anonymous listeners and SnsLoginTask reach the activity, since this inside them is the
   * listener or task.
   */
  private      Activity        activity;
  
  private FirebaseAuth         firebaseAuth;
  private GoogleSignInClient   googleSignInClient;
  private CallbackManager      facebookCallbackManager;
  /**
   * Added to Kakao's current session in onCreate and removed in onDestroy; when the session opens,
   * it asks for the user profile through kakaoMeCallback.
   */
  private ISessionCallback     kakaoSessionCallback;
  /**
   * Used both after a fresh Kakao login and by resumeExistingSession.
   */
  private MeV2ResponseCallback kakaoMeCallback;
  
  private ProgressBar      loadingSpinner;
  private LinearLayout     signInButtons;
  private MaterialButton   wepwareSignInButton;
  private MaterialButton   googleSignInButton;
  private MaterialButton   kakaoSignInButton;
  private FrameLayout      facebookSignInLayout;
  private LoginButton      facebookSignInButton;
  /**
   * Styled button whose clicks are forwarded to facebookSignInButton with performClick.
   */
  private MaterialButton   fakeFacebookSignInButton;
  private MaterialButton   twitterSignInButton;
  private MaterialButton   appleSignInButton;
    
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before any listener is created, since the listeners and SnsLoginTask read it.
    activity = this;
    
    // 로그인화면 레이아웃 지정
    setContentView(R.layout.activity_signin);
    
    // 로그인화면 구성요소 바인딩
    loadingSpinner = findViewById(R.id.loadingSpinner);
    
    signInButtons = findViewById(R.id.signInButtons);
    wepwareSignInButton = findViewById(R.id.wepwareSignInButton);
    kakaoSignInButton = findViewById(R.id.kakaoSignInButton);
    googleSignInButton = findViewById(R.id.googleSignInButton);
    twitterSignInButton = findViewById(R.id.twitterSignInButton);
    appleSignInButton = findViewById(R.id.appleSignInButton);
    facebookSignInLayout = findViewById(R.id.facebookSignInLayout);
    facebookSignInButton = findViewById(R.id.facebookSignInButton);
    fakeFacebookSignInButton = findViewById(R.id.fakeFacebookSignInButton);
    
    // 파이어베이스 인증 초기화
    firebaseAuth = FirebaseAuth.getInstance();
    
    // 본 와페이에서 회원가입한 사용자 회원가입 및 로그인
    wepwareSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(activity, SignInWithWepwareActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing SignInWithWepwareActivity in the task is
        // reused and the activities above it are cleared, rather than a second copy being started.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
    });
    
    // 구글 로그인
    googleSignInClient = GoogleSignIn.getClient(
      this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.default_web_client_id))
        .requestEmail()
        .build());
    
    // The client asks for an ID token for the default web client id and the email; the chosen
    // account returns in onActivityResult under RC_GOOGLE_SIGN_IN.
    googleSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
      }
    });
    
    // 페이스북 로그인
    facebookSignInButton.setReadPermissions("email", "public_profile");
    // The callback registered on LoginManager fires only after onActivityResult forwards
    // RC_FACEBOOK_LOGIN results to this manager.
    facebookCallbackManager = CallbackManager.Factory.create();
    LoginManager.getInstance().registerCallback(facebookCallbackManager,
      new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
          AccessToken token = loginResult.getAccessToken();
          // The Facebook access token becomes a Firebase credential, so Facebook users then follow
          // the same path as Google users.
          AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
          signInWithCredential(credential);
        }
  
        @Override
        public void onCancel() {
          // 페이스북 로그인 사용자 취소
          onSignInFailed(null);
        }
  
        @Override
        public void onError(FacebookException error) {
          // 페이스북 로그인 오류
          onSignInFailed(null);
        }
      });
    
    fakeFacebookSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookSignInButton.performClick();
      }
    });
  
    // 트위터 로그인 (공급자를 이용한 파이어베이스 로그인)
    twitterSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The provider id returns as providerId in handleFirebaseUser, where apple.com also sets
        // device to Web.
        final String provider =  "twitter.com";
        signInWithOAuthProvider(provider);
      }
    });

    // 애플 로그인 (공급자를 이용한 파이어베이스 로그인)
    appleSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        final String provider =  "apple.com";
        signInWithOAuthProvider(provider);
      }
    });

    // 카카오 로그인
    kakaoSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Shown here because the Kakao flow never passes through signInWithCredential; failures
        // hide it through onSignInFailed.
        showProgressBar();
        // The outcome is delivered to kakaoSessionCallback, which is registered further down in
        // this method.
        Session.getCurrentSession().open(AuthType.KAKAO_ACCOUNT, SignInActivity.this);
      }
    });

    // 카카오 로그인 핸들링
    kakaoMeCallback = new MeV2ResponseCallback() {
      @Override
      public void onSessionClosed(ErrorResult errorResult) {
        onSignInFailed(null);
      }

      @Override
      public void onSuccess(MeV2Response result) {
        long id = result.getId();
        String userId      = String.format("%s", id);
        String userPassword= String.format("%s+%s", "kakao.com", id);
        String userToken   = Session.getCurrentSession().getTokenInfo().getAccessToken();
        String userEmail   = result.getKakaoAccount().getEmail();
               userEmail   = ((userEmail==null) || userEmail.isEmpty()) ? String.format("%s@mail.example", id) : userEmail;
        String userName    = result.getNickname();
               userName    = ((userName==null) || userName.isEmpty()) ? id+"" : userName;
        String userPhotoUrl= result.getThumbnailImagePath();
               // A missing thumbnail is sent as an empty string rather than null.
               userPhotoUrl= (userPhotoUrl==null) || userPhotoUrl.isEmpty() ? "" : userPhotoUrl;
        
        HashMap<String, String> info = new HashMap<String, String>();
        
        // fid and id are both the Kakao id, since no Firebase uid exists on this path.
        info.put("fid", userId);
        info.put("id", userId);
        info.put("password", userPassword);
        info.put("accessToken", userToken);
        info.put("providerId", "kakao.com");
        info.put("fullName", userName);
        info.put("email", userEmail);
        info.put("profileImgUrl", userPhotoUrl);
        // The region of the device's default locale, which is empty when that locale has no
        // country.
        info.put("countryCode", Locale.getDefault().getCountry());
        info.put("intro", "kakao.com");
        info.put("gender", "0");
        info.put("device", "Android");
        
        startSnsLogin(info);
      }
    };

    // Reads the kakaoMeCallback field when the session opens, so that field must already be set by
    // then.
    kakaoSessionCallback = new ISessionCallback() {
      @Override
      public void onSessionOpened() {
        UserManagement.getInstance().me(kakaoMeCallback);
      }

      @Override
      public void onSessionOpenFailed(KakaoException exception) {
        onSignInFailed(null);
      }
    };
    
    // Paired with removeCallback in onDestroy.
    Session.getCurrentSession().addCallback(kakaoSessionCallback);

    // 자동 로그인: 저장된 와페이 계정, 아니면 이전 소셜 로그인 세션
    if(AppConfig.mIsAutoSignIn) {
      // Only id, password and device are sent; savedValue decrypts the first two from preferences.
      HashMap<String, String> info = new HashMap<String, String>();
      info.put("id", savedValue("pref_key_signin_user_id"));
      info.put("password", savedValue("pref_key_signin_password"));
      info.put("device", "Android");
      autoLoginWithWepware(info);
    }
    else {
      // Runs last because it may pass kakaoMeCallback, which is assigned above.
      resumeExistingSession();
    }
  }

  /** 암호화되어 저장된 값을 복호화한다. */
  private String savedValue(String key) {
    // Reads the stored string, with an empty default for a missing key, and decrypts its bytes
    // with the app's AES key and IV. A null decryption result is returned as an empty string.
    byte[] dec = CryptoManager.AESDecrypt(CryptoManager.getAESKey(), CryptoManager.getAESIv(), AppConfig.mPrefs.getString(key, "").getBytes());
    return dec == null ? "" : new String(dec);
  }
  
  /** 와페이 계정 정보로 자동 로그인한다. */
  private void autoLoginWithWepware(HashMap<String, String> info) {
    try {
      // These globals are set before the request, so they stay set even when the login fails.
      AppConfig.mUserId = info.get("id");
      AppConfig.mPassword = info.get("password");
      AppConfig.mIsAutoSignIn = true;
      
      final RestApiClient client = RestApiClient.getInstance(getApplicationContext());
      Call<LoginResponse> loginCall = client.getRetrofit().create(AuthService.class).autoLoginWithWepware(info);
      
      // Retrofit on Android runs these callbacks on the main thread, so toasts and navigation can
      // run directly.
      loginCall.enqueue(new Callback<LoginResponse>() {
        @Override
        public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
          if(response.isSuccessful()) {
            LoginResponse body = response.body();
            String result = body.mResult;
            // Only an mResult equal to "success", ignoring case, counts as a login. Any other
            // result shows the mismatch toast, while an HTTP error or a network failure shows the
            // unexpected-error toast.
            if("success".equalsIgnoreCase(result)) {
              client.syncCookies(getApplicationContext());
              AppNavigator.goToMain(activity);
            }
            else {
              onSignInFailed(null);
              Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_id_password_mismatched), Toast.LENGTH_SHORT).show();
            }
          }
          else {
            onSignInFailed(null);
            Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
          }
        }
        
        @Override
        public void onFailure(Call<LoginResponse> call, Throwable t) {
          onSignInFailed(null);
          Toast.makeText(getApplicationContext(), getString(R.string.msg_info_sign_in_upexpected_error), Toast.LENGTH_SHORT).show();
        }
      });
    } catch(Exception e) {
      // Covers exceptions while building or enqueuing the call; the spinner is not shown on this
      // path.
      Toast.makeText(getApplicationContext(), "Exception => " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }
  
  /** 이미 로그인된 파이어베이스 사용자나 카카오 세션이 있는지 확인한다. */
  private void resumeExistingSession() {
    // A signed-in Firebase user takes precedence; Kakao is checked only when there is none.
    FirebaseUser currentUser = firebaseAuth.getCurrentUser();
    if(currentUser != null)
    {
      handleFirebaseUser(currentUser);
    }
    else {
      Session session = Session.getCurrentSession();
      if(session != null)
      {
        // Requests the Kakao profile whenever a session object exists; the outcome reaches
        // kakaoMeCallback.
        UserManagement.getInstance().me(kakaoMeCallback);
      }
    }
  }
  
  /** 패키지 서명의 KeyHash 값을 계산한다. */
  private void printKeyHash() {
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(
        getPackageName(),
        PackageManager.GET_SIGNATURES);

      for (Signature signature : packageInfo.signatures) {
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
      }
    }
    catch (Exception e) {
    }
  }
  
  /**
   * Forces a token refresh with getIdToken(true), then sends one login for each provider entry
   * whose id matches the token's sign-in provider, ignoring case. A null user or a failed token
   * task does nothing, and no request is sent when no entry matches.
   */
  private void handleFirebaseUser(final FirebaseUser user){
    if(user != null)
    {
      user.getIdToken(true)
        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
          @Override
          public void onComplete(@NonNull Task<GetTokenResult> task) {
            if(task.isSuccessful()) {
              String token = task.getResult().getToken();
              String signInProvider = task.getResult().getSignInProvider();
              for(UserInfo userInfo : user.getProviderData()) {
                String providerId = userInfo.getProviderId();
                if(signInProvider.equalsIgnoreCase(providerId)) {
                  // 고유하게 식별되는 사용자 아이디 = PK (FID)
                  String uid = user.getUid();
                  String id = userInfo.getUid();
                  String password = String.format("%s+%s", providerId, id);
                  String name = userInfo.getDisplayName();
                         name = ((name==null) || name.isEmpty()) ? id : name;
                  String email = userInfo.getEmail();
                         email = ((email==null) || email.isEmpty()) ? String.format("%s@mail.example", id) : email;
                  Uri photoUrl = userInfo.getPhotoUrl();
                  
                  HashMap<String, String> info = new HashMap<String, String>();

                  info.put("fid", uid);
                  info.put("id", id);
                  info.put("password", password);
                  info.put("accessToken", token);
                  info.put("providerId", providerId);
                  info.put("fullName", name);
                  info.put("email", email);
                  info.put("profileImgUrl", photoUrl!=null ? photoUrl.toString() : "");
                  info.put("countryCode", Locale.getDefault().getCountry());
                  info.put("intro", providerId);
                  info.put("gender", "0");
                  // Apple sign-ins report device "Web"; all other providers report "Android".
                  info.put("device", "apple.com".equalsIgnoreCase(providerId) ? "Web" : "Android");
                  
                  startSnsLogin(info);
                }
              }
            }
          }
        });
    }
  }
  
  /**
   * Shared by Google and Facebook. The listener is tied to this activity, so Play services removes
   * it when the activity stops.
   */
  private void signInWithCredential(AuthCredential credential) {
    showProgressBar();
    
    firebaseAuth.signInWithCredential(credential)
      .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
        @Override
        public void onComplete(@NonNull Task<AuthResult> task) {
          if(task.isSuccessful())
          {
            FirebaseUser user = firebaseAuth.getCurrentUser();
            handleFirebaseUser(user);
          }
          else
          {
            Exception e = task.getException();
            // The failure toast includes the Firebase exception message before the spinner is
            // hidden.
            Toast.makeText(SignInActivity.this, "Authentication failed."+e.getMessage(), Toast.LENGTH_LONG).show();
            onSignInFailed(null);
          }
        }
      });
  }
  
  private void signInWithOAuthProvider(String provider) {
    showProgressBar();
    
    // An empty scope list asks the provider for no extra scopes.
    ArrayList<String> scopes = new ArrayList<>();
    OAuthProvider.Builder oAuthProvider = OAuthProvider.newBuilder(provider, firebaseAuth);
    
    oAuthProvider.setScopes(scopes);
    
    // Opens the provider's sign-in flow in a browser tab; on success the signed-in user goes
    // through handleFirebaseUser, as with credential sign-in.
    firebaseAuth
      .startActivityForSignInWithProvider(/* activity= */ this, oAuthProvider.build())
      .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
        @Override
        public void onSuccess(AuthResult authResult) {
          FirebaseUser user = authResult.getUser();

          handleFirebaseUser(user);
        }
      })
      .addOnFailureListener(
        new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
            onSignInFailed(null);
          }
        });
  }
  
  /**
   * Creates a new task on each call, since an AsyncTask can execute only once. doInBackground
   * ignores the "snsLogin" argument, and any exception while starting the task is ignored.
   */
  private void startSnsLogin(HashMap<String, String> info)
  {
    try {
      SnsLoginTask task = new SnsLoginTask();
      task.setParams(info);
      task.execute("snsLogin");
    } catch(Exception e) {
    }
  }
  
  /**
   * The argument is ignored and every caller passes null; the only effect is hiding the spinner.
   */
  private void onSignInFailed(com.google.gson.JsonObject e) {
    hideProgressBar();
  }
  
  /**
   * Both do nothing if loadingSpinner is not yet bound. INVISIBLE hides the spinner but keeps its
   * layout space.
   */
  public void showProgressBar() { if(loadingSpinner!=null) loadingSpinner.setVisibility(ProgressBar.VISIBLE); }
  public void hideProgressBar() { if(loadingSpinner!=null) loadingSpinner.setVisibility(ProgressBar.INVISIBLE); }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == RC_GOOGLE_SIGN_IN) {
      // getResult(ApiException.class) throws a failed Google sign-in as ApiException. On success
      // the ID token, with a null access token, forms the Firebase credential.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        // Google Sign In was successful, authenticate with Firebase
        GoogleSignInAccount account = task.getResult(ApiException.class);
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        signInWithCredential(credential);
      } catch (ApiException e) {
        // Google Sign In failed, update UI appropriately
        onSignInFailed(null);
      }
    }
    else if(requestCode == RC_FACEBOOK_LOGIN){
      // Forwarding here is what makes the Facebook callback registered in onCreate fire.
      facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    else if(requestCode == RC_KAKAO_LOGIN){
      Session session = Session.getCurrentSession();
      // The Kakao session handles its own result and then reports through kakaoSessionCallback.
      session.handleActivityResult(requestCode, resultCode, data);
    }
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    try {
      // After the default back handling, finishAffinity closes every activity in this task and the
      // process is then ended; any exception here is ignored.
      finishAffinity();
      Process.killProcess(Process.myPid());
      System.exit(0);
    } catch(Exception e) {
    }
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the callback added in onCreate, so Kakao session events stop reaching this destroyed
    // activity.
    Session.getCurrentSession().removeCallback(kakaoSessionCallback);
  }
}
