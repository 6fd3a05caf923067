// Stands in for the Kakao SDK's com.kakao.usermgmt.UserManagement: the signed-in user's profile,
// which exists while the session is open (the account of the system property signin.account).
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public class UserManagement {

    private static final UserManagement instance = new UserManagement();

    public static UserManagement getInstance() {
        return instance;
    }

    /**
     * Calls back before returning; Kakao's calls back later.
     */
    public void me(MeV2ResponseCallback callback) {
        String account = System.getProperty("signin.account");
        if (Session.getCurrentSession().getTokenInfo() != null && account != null) {
            callback.onSuccess(new MeV2Response(account));
        } else {
            callback.onSessionClosed(new ErrorResult());
        }
    }
}
