// Stands in for the Facebook SDK's com.facebook.FacebookActivity, its login screen. It asks
// nothing: it answers at once for the one account of the system property signin.account (an
// e-mail), and with no account set it answers that there is none to log in.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("account", account));
        finish();
    }
}
