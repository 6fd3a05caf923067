// Stands in for the Kakao SDK's com.kakao.auth.Session. open() starts the Kakao login screen
// (KakaoWebViewActivity) for result with the request code SignInActivity hands to
// handleActivityResult, which opens the session for the account the screen answers with (the
// system property signin.account) or reports the failure to the callbacks.
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.auth.authorization.authcode.KakaoWebViewActivity;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

public class Session {

    private static final int LOGIN_REQUEST_CODE = 1001;

    private static final Session currentSession = new Session();

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private AccessToken tokenInfo;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void open(AuthType authType, Activity activity) {
        activity.startActivityForResult(new Intent(activity, KakaoWebViewActivity.class), LOGIN_REQUEST_CODE);
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** The open session's token, null while it is closed. */
    public AccessToken getTokenInfo() {
        return tokenInfo;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        String account = data == null ? null : data.getStringExtra("account");
        if (account != null) {
            tokenInfo = new AccessToken("kakao.com-token-" + (("kakao.com:" + account).hashCode() & 0x7fffffff));
        }
        for (ISessionCallback callback : new ArrayList<>(callbacks)) {
            if (account != null) callback.onSessionOpened();
            else callback.onSessionOpenFailed(new KakaoException("No Kakao account to log in"));
        }
        return true;
    }
}
