/*
 * Checks the social sign-in buttons on the SignInActivity hub against the server. Each provider
 * signs an account in and opens MainActivity, with the server recording provider, device and
 * picture. With no account, or when the new account's id is already held, nobody is signed in.
 * tap() clicks a button, plays any login screen the app starts, hands that screen's result back to
 * the hub, waits out the spinner and returns what started next. The system property signin.account
 * is set before the sign-ins that must succeed.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.User;

public class SocialSignInTest extends AppTestCase {

    private static Activity signInHub() throws Exception {
        return AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
    }

    /** Taps the button; a login screen the app starts for result answers, and its answer goes back. */
    private static Intent tap(Activity hub, int button) throws Exception {
        hub.findViewById(button).performClick();
        // screen is null when the tap starts no activity, and then only the spinner wait follows.
        Intent screen = AppDriver.nextStarted();
        if (screen != null) {
            Activity login = AppDriver.launch(screen);
            // The login activity's result code and Intent are passed back to the hub as the answer
            // to its start-for-result.
            shadowOf(hub).receiveResult(screen, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        AppDriver.waitUntil(() -> hub.findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE);
        // Null here means the hub started nothing, which is how a refused sign-in shows.
        return AppDriver.nextStarted();
    }

    /**
     * Each call begins signed out, so every provider makes its own server sign-in. The returned
     * User is the one stored under the id AppConfig now holds, and its full name must be mina.
     */
    private User signInWith(int button, String provider) throws Exception {
        forgetSession();
        Intent main = tap(signInHub(), button);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("FROM_SIGN_IN", false));
        User user = server.store().user(AppConfig.mUserId);
        assertEquals(provider, user.providerId);
        assertEquals("mina", user.fullName);
        return user;
    }

    @Test
    public void eachProviderSignsTheAccountInOnTheServerThenOpensMain() throws Exception {
        System.setProperty("signin.account", "mina@mail.example");
        User google = signInWith(R.id.googleSignInButton, "google.com");
        assertEquals("mina@mail.example", google.email);
        // This provider is recorded with the Android device, while the Apple sign-in below is
        // recorded with Web.
        assertEquals("Android", google.device);
        // The provider's photo address is kept whole.
        assertEquals("https://photos.example/google.com/" + google.id + ".jpg", google.picture);
        signInWith(R.id.fakeFacebookSignInButton, "facebook.com");
        assertEquals("Web", signInWith(R.id.appleSignInButton, "apple.com").device);
        User kakao = signInWith(R.id.kakaoSignInButton, "kakao.com");
        // The Kakao user's access token begins with the provider name followed by -token-.
        assertTrue(kakao.accessToken.startsWith("kakao.com-token-"));
        // One user per provider so far.
        assertEquals(4, server.store().users.size());

        // Signing in again with the same account finds it.
        signInWith(R.id.googleSignInButton, "google.com");
        assertEquals(4, server.store().users.size());
    }

    @Test
    public void withoutAnAccountOrWithItsIdTakenNobodyIsSignedIn() throws Exception {
        Activity hub = signInHub();
        // Twitter takes Apple's place in this list; every tap must start nothing and leave the
        // store empty.
        for (int button : new int[]{R.id.googleSignInButton, R.id.fakeFacebookSignInButton,
                R.id.twitterSignInButton, R.id.kakaoSignInButton}) {
            assertNull(tap(hub, button));
        }
        assertEquals(0, server.store().users.size());
        assertNull(AppConfig.mUserId);

        // The server refuses a new social account whose id another account holds.
        System.setProperty("signin.account", "mina@mail.example");
        // Giving the stored Twitter user another fid means the next Twitter sign-in no longer
        // matches it, so it counts as new while its id is held.
        signInWith(R.id.twitterSignInButton, "twitter.com").fid = "another";
        forgetSession();
        assertNull(tap(hub, R.id.twitterSignInButton));
        // The refusal reuses the id and password mismatch toast.
        assertEquals(hub.getString(R.string.msg_info_sign_in_id_password_mismatched), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.mUserId);
    }
}
