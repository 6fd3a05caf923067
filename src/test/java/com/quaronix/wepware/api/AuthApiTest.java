/*
 * Drives AuthApi's sign-up and sign-in against the test server that AppTestCase supplies through
 * its server field. Each test checks both the codes the calls return and the session values left
 * in AppConfig's static fields. A test that signs in first signs up, then clears the client's
 * cookies and AppConfig.mUserId, so the later sign-in cannot inherit the sign-up's session.
 */
package com.quaronix.wepware.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quaronix.wepware.AppTestCase;
import com.quaronix.wepware.config.AppConfig;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.ArrayList;

public class AuthApiTest extends AppTestCase {

    /**
     * Builds the form fields that signUp sends. Every account gets the password secret1, which the
     * sign-in strings below depend on.
     */
    private static ArrayList<NameValuePair> account(String id, String email) {
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("id", id));
        pairs.add(new BasicNameValuePair("password", "secret1"));
        pairs.add(new BasicNameValuePair("email", email));
        pairs.add(new BasicNameValuePair("fullName", "Mina Park"));
        pairs.add(new BasicNameValuePair("countryCode", "KR"));
        return pairs;
    }

    @Test
    public void signUpThenSignInLoadsTheSessionCookies() {
        AuthApi api = new AuthApi();
        assertEquals("success", api.signUp(account("mina", "mina@mail.example"), "profileImg", null));
        // Clearing the cookies and the user id after sign-up means the assertions below pass only
        // if signIn itself stores them.
        ApiHttpClient.getInstance().removeAllCookies();
        AppConfig.mUserId = null;

        // signIn returns 1 on success. The stored user index must equal, as a string, the idx that
        // the server's store gave the new user.
        assertEquals(1, api.signIn("id=mina&password=secret1&device=Android"));
        assertEquals("mina", AppConfig.mUserId);
        assertEquals(String.valueOf(server.store().user("mina").idx), AppConfig.mUserIdx);
        assertEquals("Mina Park", AppConfig.mUserName);
    }

    @Test
    public void theServerRefusesAWrongPasswordAndATakenIdOrEmail() {
        AuthApi api = new AuthApi();
        api.signUp(account("mina", "mina@mail.example"), "profileImg", null);
        ApiHttpClient.getInstance().removeAllCookies();
        AppConfig.mUserId = null;

        // A wrong password gives 2 and leaves mUserId null. A reused id makes signUp return "200",
        // and a reused e-mail makes it return "100".
        assertEquals(2, api.signIn("id=mina&password=wrong1&device=Android"));
        assertNull(AppConfig.mUserId);
        assertEquals("200", api.signUp(account("mina", "other@mail.example"), "profileImg", null));
        assertEquals("100", api.signUp(account("other", "mina@mail.example"), "profileImg", null));
    }

    @Test
    public void withoutApiUrlARequestGoesToTheHostTheCallerNamed() {
        // With the api.url property cleared, the request does not reach the test server. So signIn
        // returns 0, and the store ends with no users and no sessions.
        System.clearProperty("api.url");
        assertEquals(0, new AuthApi().signIn("id=mina&password=secret1&device=Android"));
        assertEquals(0, server.store().users.size() + server.store().sessions.size());
    }
}
