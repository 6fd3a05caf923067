package com.quaronix.wepware.login.data;

import com.quaronix.wepware.model.UserProfile;

/**
 * 데이터 계층의 데이터 모델 클래스
 *
 * 이 클래스는 인증된 사용자의 정보를 담고 있다.
 * 기본적으로 {@link UserProfile} 클래스를 상속 받고 있다.
 *
 * Note:: 이 클래스는 사용자의 정보를 읽어 들이는 역할만 하다.
 */
public class LoggedInUser extends UserProfile {
    /**
     * Fills the inherited UserProfile fields directly; the getters below only read them back.
     */
    public LoggedInUser(String userId, String displayName, String imageUrl) {
        super.mUserId = userId;
        super.mUserName = displayName;
        super.mUserImageUrl = imageUrl;
    }

    public String getDisplayName() {
        return mUserName;
    }

    public String getProfileImgUrl() {
        return mUserImageUrl;
    }

    public String getUserId() {
        return mUserId;
    }
}
