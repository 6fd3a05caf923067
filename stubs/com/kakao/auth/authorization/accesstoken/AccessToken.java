// Stands in for the Kakao SDK's com.kakao.auth.authorization.accesstoken.AccessToken: an open
// session's token.
package com.kakao.auth.authorization.accesstoken;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
