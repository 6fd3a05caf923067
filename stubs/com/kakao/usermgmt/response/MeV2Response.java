// Stands in for the Kakao SDK's com.kakao.usermgmt.response.MeV2Response: the user of one e-mail,
// with an id and nickname derived from it (no profile image here).
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {

    private final String email;

    public MeV2Response(String email) {
        this.email = email;
    }

    public long getId() {
        return ("kakao.com:" + email).hashCode() & 0x7fffffff;
    }

    public UserAccount getKakaoAccount() {
        return new UserAccount(email);
    }

    public String getNickname() {
        return email.split("@")[0];
    }

    public String getThumbnailImagePath() {
        return null;
    }
}
