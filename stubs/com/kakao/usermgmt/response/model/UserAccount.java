// Stands in for the Kakao SDK's com.kakao.usermgmt.response.model.UserAccount.
package com.kakao.usermgmt.response.model;

public class UserAccount {

    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
