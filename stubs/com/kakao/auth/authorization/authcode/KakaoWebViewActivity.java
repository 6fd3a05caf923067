// Stands in for the Kakao SDK's com.kakao.auth.authorization.authcode.KakaoWebViewActivity, its
// login screen. It asks nothing: it answers at once with the one account of the system property
// signin.account (an e-mail), or with none.
package com.kakao.auth.authorization.authcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class KakaoWebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String account = System.getProperty("signin.account");
        setResult(account != null ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("account", account));
        finish();
    }
}
