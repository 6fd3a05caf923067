/*
 * Holds the login screen's copy of a signed-in user. It is built either from the data-layer user
 * of the same name or from a display name alone.
 */
package com.quaronix.wepware.auth.ui.login;

class LoggedInUser {
    private String userId;
    private String displayName;
    private String profileImgUrl;

    LoggedInUser(com.quaronix.wepware.login.data.LoggedInUser loggedInUser) {
        this.userId = loggedInUser.getUserId();
        this.displayName = loggedInUser.getDisplayName();
        this.profileImgUrl= loggedInUser.getProfileImgUrl();
    }

    /**
     * Leaves userId and profileImgUrl null. LoginViewModel.setLoginResult builds users this way,
     * so only getDisplayName is filled for those results.
     */
    LoggedInUser(String displayName) {
        this.displayName = displayName;
    }

    String getDisplayName() {
        return displayName;
    }

    String getProfileImgUrl() { return profileImgUrl; }

    String getUserId() {
        return userId;
    }
}
