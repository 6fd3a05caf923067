package com.quaronix.wepware.login.data;

/**
 * 객체에 인증된 사용자 로그인 정보를 캐시하고 메모리 상에 유지한다.
 */
public class LoginRepository {

    private static final String tag = "LoginRepository";

    private static volatile LoginRepository instance;

    private LoginDataSource dataSource;

    /**
     * 내부 변수를 사용하여 인증된 사용자의 정보를
     * 캐싱하는 변수는 {@link LoggedInUser} 클래스를 사용한다.
     * 이 객체는 데이터가 로딩되어 있으면 NULL이 아니다.
     */
    private LoggedInUser user = null;

    // private 생성자 : 외부에서 사용하지 못하도록 설정.
    private LoginRepository(LoginDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * No lock is taken, so two threads can each create an instance; later calls ignore the
     * dataSource argument.
     */
    public static LoginRepository getInstance(LoginDataSource dataSource) {
        if (instance == null) {
            instance = new LoginRepository(dataSource);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    private void setUser(LoggedInUser user) {
        this.user = user;
    }

    public void login(String username, String password) {
        dataSource.login(username, password);
    }

    /**
     * Clears the cached user first, so isLoggedIn returns false even if dataSource.logout fails.
     */
    public void logout() {
        user = null;
        dataSource.logout();
    }
}
