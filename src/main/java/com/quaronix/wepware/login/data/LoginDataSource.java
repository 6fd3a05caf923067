package com.quaronix.wepware.login.data;

/**
 * 로그인 데이터 원시 접속 클래스
 */
public class LoginDataSource {
    private static final String tag = "LoginDataSource";

    /**
     * Has no body; LoginRepository.login forwards here and nothing else happens.
     */
    public void login(String username, String password) {

    }

    public void logout() {

    }
}
