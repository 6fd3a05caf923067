// Stands in for the Kakao SDK's com.kakao.auth.AuthType: how a session is opened.
package com.kakao.auth;

public enum AuthType {
    KAKAO_ACCOUNT
}
