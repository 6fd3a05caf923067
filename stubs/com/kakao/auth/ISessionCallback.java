// Stands in for the Kakao SDK's com.kakao.auth.ISessionCallback: told when a session opens or fails.
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {

    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
