// Stands in for Firebase Auth's com.google.firebase.auth.FacebookAuthProvider.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
