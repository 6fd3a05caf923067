/*
 * Drives the Wepware sign-in form through Robolectric against the server's account store. One test
 * covers a correct sign-in with auto-login and save-id ticked, then a new process that signs in
 * again without typing. The other covers a refused wrong password. Each test makes its account
 * with account(), reaches the form through signInScreen(), and sends it with submit(), which waits
 * out the loading spinner and returns the next started Intent, null when nothing started. The
 * assertions read AppConfig's static fields, so they depend on sign-in writing them there.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.quaronix.wepware.auth.ui.login.SignInWithWepwareActivity;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AccountEndpoints;
import server.User;

public class SignInTest extends AppTestCase {

    /**
     * The user's wid is computed by AccountEndpoints.wid from the id and the password, so the
     * server can match the pair later typed into the form; callers keep the returned User for its
     * idx.
     */
    private User account(String id, String password) throws Exception {
        User user = new User();
        user.id = id;
        user.wid = AccountEndpoints.wid(id, password);
        user.email = id + "@mail.example";
        user.fullName = "Mina Park";
        return server.store().add(user);
    }

    /**
     * The form is reached the way a user reaches it: open the SignInActivity hub, tap its Wepware
     * button, and take the activity that tap started.
     */
    private static Activity signInScreen() throws Exception {
        Activity hub = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        hub.findViewById(R.id.wepwareSignInButton).performClick();
        return AppDriver.follow();
    }

    private static Intent submit(Activity form, String id, String password) {
        ((EditText) form.findViewById(R.id.username)).setText(id);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.signInButton).performClick();
        // The spinner hides once the request is answered, so the result is not read too early; the
        // extra 100 ms idle comes before the started Intent is read, and that Intent stays null on
        // a refusal.
        AppDriver.waitUntil(() -> form.findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE);
        AppDriver.idleFor(100);
        return AppDriver.nextStarted();
    }

    @Test
    public void signInSavesTheIdAndAReturningUserIsSignedInWithoutTyping() throws Exception {
        User mina = account("mina", "se cr&t+1#");
        Activity form = signInScreen();
        ((CheckBox) form.findViewById(R.id.autoLogin)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.saveId)).setChecked(true);

        // The password's space and symbols reach the server as typed.
        Intent main = submit(form, "mina", "se cr&t+1#");
        // Success shows as MainActivity started with FROM_SIGN_IN set, and as AppConfig holding
        // the id and the server's idx for the account as a string.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("FROM_SIGN_IN", false));
        assertEquals("mina", AppConfig.mUserId);
        assertEquals(String.valueOf(mina.idx), AppConfig.mUserIdx);

        // A new process: no session, the stored preferences read again, the launcher's path to main.
        forgetSession();
        // AppConfig is rebuilt from the stored preferences alone, so only what the save-id and
        // auto-login choices persisted carries over.
        AppConfig.initPreferences(RuntimeEnvironment.getApplication());
        // Relaunching the very Intent sign-in produced makes MainActivity, now without a session,
        // hand over to SignInActivity, which must then start MainActivity by itself.
        AppDriver.launch(main);
        Activity signIn = AppDriver.follow();
        assertTrue(signIn instanceof SignInActivity);
        // A one-element array lets the lambda keep the Intent it saw, because a lambda may only
        // capture effectively final locals; waitUntil polls until something has been started.
        Intent[] again = new Intent[1];
        AppDriver.waitUntil(() -> (again[0] = AppDriver.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), again[0].getComponent().getClassName());
        assertEquals(String.valueOf(mina.idx), AppConfig.mUserIdx);

        // The saved id fills the form, the boxes as left.
        Activity form2 = AppDriver.launch(new Intent(signIn, SignInWithWepwareActivity.class));
        // The id is read back from storage into the new form, and the auto-login box comes back
        // ticked.
        assertEquals("mina", ((EditText) form2.findViewById(R.id.username)).getText().toString());
        assertTrue(((CheckBox) form2.findViewById(R.id.autoLogin)).isChecked());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheFieldsHintTheirRules() throws Exception {
        // The stored password differs by one digit from the one submitted below, so only the
        // password is wrong.
        account("mina", "secret1");
        Activity form = signInScreen();
        EditText id = form.findViewById(R.id.username);
        // Focus comes first, then the two-character id makes the id layout show the 4 to 30 length
        // rule as its error.
        id.requestFocus();
        id.setText("mi");
        assertEquals(form.getString(R.string.msg_info_sign_up_user_id_length, "4", "30"),
                ((TextInputLayout) form.findViewById(R.id.usernameLayout)).getError().toString());

        // A refused sign-in starts nothing, toasts the mismatch message and leaves
        // AppConfig.mUserId null.
        assertNull(submit(form, "mina", "secret2"));
        assertEquals(form.getString(R.string.msg_info_sign_in_id_password_mismatched), ShadowToast.getTextOfLatestToast());
        assertNull(AppConfig.mUserId);
        // The typed id is still on screen after the refusal.
        assertTrue(AppDriver.texts(form).contains("mina"));
    }
}
