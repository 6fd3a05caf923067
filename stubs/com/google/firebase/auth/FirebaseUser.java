// Stands in for Firebase Auth's com.google.firebase.auth.FirebaseUser: the user of one e-mail
// signed in with one provider, with ids and tokens derived from them.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String provider;
    private final String uid;
    private final UserInfo providerInfo;

    FirebaseUser(String provider, String email) {
        this.provider = provider;
        this.uid = Integer.toHexString(("firebase:" + email).hashCode());
        this.providerInfo = new UserInfo(provider, Integer.toString((provider + ":" + email).hashCode() & 0x7fffffff),
                email.split("@")[0], email);
    }

    /**
     * Ignores forceRefresh, which makes Firebase fetch a new token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("firebase-token-" + uid, provider));
    }

    public String getUid() {
        return uid;
    }

    public List<UserInfo> getProviderData() {
        return Collections.singletonList(providerInfo);
    }
}
