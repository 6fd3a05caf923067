// Stands in for Firebase Auth's com.google.firebase.auth.FirebaseAuth. Its one account is the
// system property signin.account (an e-mail): a credential signs in only when its token is the
// one its provider's stand-in derives for that account; a provider sign-in (twitter.com,
// apple.com) opens no browser and signs that account in. Otherwise the Task fails.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String account = System.getProperty("signin.account");
        if (account == null || !credential.token.equals(
                credential.provider + "-token-" + ((credential.provider + ":" + account).hashCode() & 0x7fffffff))) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed or has expired."));
        }
        // The Task here is already complete; Firebase's completes later, after its server checks
        // the credential.
        return signIn(credential.provider, account);
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String account = System.getProperty("signin.account");
        if (account == null) {
            return Tasks.forException(new FirebaseException("The web operation was canceled by the user."));
        }
        return signIn(provider.providerId, account);
    }

    private Task<AuthResult> signIn(String provider, String account) {
        currentUser = new FirebaseUser(provider, account);
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
