// Stands in for Firebase Auth's com.google.firebase.auth.OAuthProvider: a provider to sign in
// with through FirebaseAuth.startActivityForSignInWithProvider.
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {

    final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId, FirebaseAuth auth) {
        return new Builder(providerId);
    }

    public static class Builder {

        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        // The account here grants every scope.
        public Builder setScopes(List<String> scopes) {
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
