// Stands in for the Facebook SDK's com.facebook.CallbackManager: hands the login screen's result
// (FacebookActivity, request code 64206) to the callback registered with LoginManager.
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public static final int LOGIN_REQUEST_CODE = 64206;

    public FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /**
     * resultCode is ignored here. The Facebook SDK reports a RESULT_CANCELED result through
     * onCancel, but here a returned intent without an account reaches onError.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) return false;
        String account = data == null ? null : data.getStringExtra("account");
        if (data == null) {
            loginCallback.onCancel();
        } else if (account == null) {
            loginCallback.onError(new FacebookException("No Facebook account to log in"));
        } else {
            String id = Integer.toString(("facebook.com:" + account).hashCode() & 0x7fffffff);
            loginCallback.onSuccess(new LoginResult(new AccessToken("facebook.com-token-" + id)));
        }
        return true;
    }
}
