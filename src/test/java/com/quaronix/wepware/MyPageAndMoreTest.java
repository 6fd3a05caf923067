/*
 * Drives MainActivity against the test server: each test seeds users in server.store(), signs in,
 * selects a main tab by its index, then checks the views and the intents that the tab's buttons
 * start. The user helper gives every user the password secret1, which is the password the sign-in
 * strings send. The tab helper launches and idles before it selects the tab. The last test signs
 * in through SignInActivity instead, and treats the activity that sign-in starts as the main
 * screen.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AccountEndpoints;
import server.User;

public class MyPageAndMoreTest extends AppTestCase {

    /**
     * The wid is derived from the id and secret1, the same pair the signIn queries send. fullName
     * is the upper-cased id, so "mina" is shown as "MINA". The tests mutate the object that
     * store().add returns to set intros and follows.
     */
    private User user(String id) throws Exception {
        User user = new User();
        user.id = id;
        user.wid = AccountEndpoints.wid(id, "secret1");
        user.fullName = id.toUpperCase();
        return server.store().add(user);
    }

    /**
     * Idles 200 ms after launch so that work posted during start-up runs before the tab is
     * selected. The returned activity is the launched one, not any screen the tab may start.
     */
    private static Activity tab(Intent intent, int position) throws Exception {
        Activity main = AppDriver.launch(intent);
        AppDriver.idleFor(200);
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(position).select();
        return main;
    }

    @Test
    public void myPageShowsTheProfileAndOpensPeopleWithTheCountsAndTheInvitation() throws Exception {
        // Mina follows Joon and Emma, and only Joon follows her back. The people screen should
        // therefore get 1 friend (Joon, mutual), 2 following and 1 follower.
        User mina = user("mina"), joon = user("joon"), emma = user("emma");
        mina.intro = "Hello there";
        mina.following.add(joon);
        mina.following.add(emma);
        joon.following.add(mina);
        new AuthApi().signIn("id=mina&password=secret1&device=Android");
        Activity main = tab(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 7);
        TextView name = main.findViewById(R.id.title_user_name);
        // The profile fills in after the tab shows, so the name is polled until it is non-empty
        // before any text is compared.
        AppDriver.waitUntil(() -> name.getText().length() > 0);
        assertEquals("MINA", name.getText().toString());
        assertEquals("Hello there", ((TextView) main.findViewById(R.id.title_user_about_me)).getText().toString());

        main.findViewById(R.id.btn_search_friend).performClick();
        Intent people = AppDriver.nextStarted();
        assertEquals(PeopleActivity.class.getName(), people.getComponent().getClassName());
        // The people screen is opened for the signed-in user's own index, read from
        // AppConfig.mUserIdx after signIn. PEOPLE_TYPE is checked only as the literal 50.
        assertEquals(AppConfig.mUserIdx, people.getStringExtra("PEOPLE_IDX"));
        assertEquals(50, people.getIntExtra("PEOPLE_TYPE", 0));
        assertEquals(1, people.getIntExtra("FRIEND_CNT", -1));
        assertEquals(2, people.getIntExtra("FOLLOWING_CNT", -1));
        assertEquals(1, people.getIntExtra("FOLLOWER_CNT", -1));

        // Some app on the device takes shared text.
        ComponentName messenger = new ComponentName("messenger", "messenger.Share");
        // Gives the package manager one activity that accepts plain-text ACTION_SEND before the
        // invite button is pressed; the press is then expected to start a chooser.
        IntentFilter sharing = new IntentFilter(Intent.ACTION_SEND);
        sharing.addCategory(Intent.CATEGORY_DEFAULT);
        sharing.addDataType("text/plain");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(messenger);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(messenger, sharing);
        main.findViewById(R.id.btn_invite_friend).performClick();
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is inside the chooser's wrapped EXTRA_INTENT. It must be the title
        // filled with the app name, a CRLF blank line, then the message filled with the display
        // name, the id and the two store addresses.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        String invitation = main.getString(R.string.msg_invite_friends_message, "MINA", "mina",
                "https://play.google.com/store/apps/details?id=com.example.grabboard", "https://itunes.apple.com/us/app/id000000000");
        assertEquals(main.getString(R.string.msg_invite_friends_title, main.getString(R.string.app_name)) + "\r\n\r\n" + invitation, text);
    }

    @Test
    public void myPageRecreatedShowsOneListOfMessages() throws Exception {
        user("mina");
        new AuthApi().signIn("id=mina&password=secret1&device=Android");
        // A controller is used so that the same activity can be recreated in place, as happens on
        // a configuration change.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        AppDriver.idleFor(200);
        main.recreate();
        AppDriver.idleFor(200);
        ((TabLayout) main.get().findViewById(R.id.tab_main)).getTabAt(7).select();
        AppDriver.idleFor(500);
        // After recreation the fragment manager may hold restored fragments. Every MyPageFragment
        // found must have exactly one child in its message container, so the list was not added
        // twice. If no MyPageFragment is found, the loop checks nothing.
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof MyPageFragment) {
                assertEquals(1, ((ViewGroup) page.getView().findViewById(R.id.layout_user_message_fragment)).getChildCount());
            }
        }
    }

    @Test
    public void moreOpensTheHelpPagesAndTheContactMailAndShowsTheVersionAndAccount() throws Exception {
        // Signed in with Facebook.
        System.setProperty("signin.account", "mina@mail.example");
        Activity signIn = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        signIn.findViewById(R.id.fakeFacebookSignInButton).performClick();
        Intent login = AppDriver.nextStarted();
        Activity facebook = AppDriver.launch(login);
        // The login screen was started for a result. The test launches it by itself and hands its
        // result code and data back to SignInActivity by hand, because Robolectric does not pass
        // results between activities.
        shadowOf(signIn).receiveResult(login, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        // A one-element array lets the lambda keep the intent that signing in starts. waitUntil
        // polls until one appears, and that intent then launches the main screen.
        Intent[] signedIn = new Intent[1];
        AppDriver.waitUntil(() -> (signedIn[0] = AppDriver.nextStarted()) != null);
        Activity main = tab(signedIn[0], 8);

        // Each account icon is checked by the drawable resource its background was created from:
        // connected for the account used to sign in, disconnected for the other one.
        assertEquals(R.drawable.ic_grab_share_facebook_connected,
                shadowOf(main.findViewById(R.id.more_account_facebook_icon).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_grab_share_twitter_disconnected,
                shadowOf(main.findViewById(R.id.more_account_twitter_icon).getBackground()).getCreatedFromResId());
        // The version row must read the label, three tab characters, then the versionName that the
        // package manager reports for this package.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("Version\t\t\t" + version, ((TextView) main.findViewById(R.id.more_info_app_version)).getText().toString());

        main.findViewById(R.id.more_support_contact).performClick();
        Intent mail = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@appsite.example", mail.getDataString());

        // The privacy item opens inside the screen's own web layer, not in a new activity: the web
        // layout becomes visible and the WebView's last loaded URL is checked.
        main.findViewById(R.id.more_info_privacy_policy).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_web_fragment).getVisibility());
        assertEquals("https://help.appsite.example/index.php/en/legal/privacy-policy",
                shadowOf((WebView) main.findViewById(R.id.custom_webview)).getLastLoadedUrl());
    }
}
