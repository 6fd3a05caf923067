// Stands in for Google Sign-In's com.google.android.gms.auth.api.signin.internal.SignInHubActivity,
// the account chooser GoogleSignInClient.getSignInIntent() opens. It asks nothing: it answers at
// once with the one account of the system property signin.account (an e-mail), or with none.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("account", account));
        finish();
    }
}
