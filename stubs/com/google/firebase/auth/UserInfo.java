// Stands in for Firebase Auth's com.google.firebase.auth.UserInfo: a user's account with one
// provider, its photo at an address derived from the provider and the account's id.
package com.google.firebase.auth;

import android.net.Uri;

public class UserInfo {

    private final String providerId;
    private final String uid;
    private final String displayName;
    private final String email;

    UserInfo(String providerId, String uid, String displayName, String email) {
        this.providerId = providerId;
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
    }

    public String getProviderId() {
        return providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return Uri.parse("https://photos.example/" + providerId + "/" + uid + ".jpg");
    }
}
