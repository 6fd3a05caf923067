// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.GoogleSignIn: the client
// whose sign-in intent opens SignInHubActivity, and the reading of that activity's result.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    /**
     * Options are ignored; the real client gives an ID token only on requestIdToken.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra("account");
        if (account == null) {
            // 12500: GoogleSignInStatusCodes.SIGN_IN_FAILED
            return Tasks.forException(new ApiException(new Status(12500, "No Google account to sign in")));
        }
        return Tasks.forResult(new GoogleSignInAccount(account));
    }
}
