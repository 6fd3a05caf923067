// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInAccount: the
// signed-in account, whose ID token is derived from its e-mail (Firebase Auth checks it so).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getIdToken() {
        return "google.com-token-" + (("google.com:" + email).hashCode() & 0x7fffffff);
    }
}
