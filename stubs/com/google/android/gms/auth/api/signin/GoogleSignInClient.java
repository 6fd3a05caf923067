// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignInClient.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Activity activity;

    GoogleSignInClient(Activity activity) {
        this.activity = activity;
    }

    /** To be started for result; GoogleSignIn.getSignedInAccountFromIntent reads the result. */
    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class);
    }
}
