/*
 * Checks the account recovery screens reached from sign-in: the find-ID screen mails the id to the
 * account's address, and the reset screen mails a new password that becomes the account's
 * credential. send() types an address, taps send and returns the result text. It hides the result
 * layout again so that the next send's wait sees it become visible anew.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.auth.ui.login.SignInWithWepwareActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.AccountEndpoints;
import server.Store;
import server.User;

public class FindInfoTest extends AppTestCase {

    private static String send(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        screen.findViewById(R.id.sendButton).performClick();
        AppDriver.waitUntil(() -> screen.findViewById(R.id.sendResultLayout).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.sendResultLayout).setVisibility(View.GONE);
        return ((TextView) screen.findViewById(R.id.sendResultText)).getText().toString();
    }

    @Test
    public void theIdAndANewPasswordAreMailedToTheAccountsAddress() throws Exception {
        // The address holds + and %, and the first mail's recipient is compared with it exactly.
        String email = "mina+wepware%1@mail.example";
        User mina = new User();
        mina.id = "mina";
        mina.wid = AccountEndpoints.wid("mina", "secret1");
        mina.email = email;
        server.store().add(mina);
        Activity signIn = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SignInWithWepwareActivity.class));

        signIn.findViewById(R.id.findIdButton).performClick();
        Activity findId = AppDriver.follow();
        // The find-ID screen opens on its first tab.
        assertEquals(0, ((TabLayout) findId.findViewById(R.id.tabLayout)).getSelectedTabPosition());
        assertEquals(findId.getString(R.string.email_send_result_success), send(findId, email));
        Store.Mail idMail = server.store().mails.get(0);
        assertEquals(email, idMail.to);
        assertTrue(idMail.text.contains("id: mina"));
        // An unknown address is told as a failure and sends no second mail.
        assertEquals(findId.getString(R.string.email_send_result_failure), send(findId, "nobody@mail.example"));
        assertEquals(1, server.store().mails.size());

        signIn.findViewById(R.id.resetPassword).performClick();
        Activity reset = AppDriver.follow();
        // The same send button reads Reset password on this screen.
        assertEquals("Reset password", ((TextView) reset.findViewById(R.id.sendButton)).getText().toString());
        assertEquals(reset.getString(R.string.email_send_result_success), send(reset, email));
        String text = server.store().mails.get(1).text;
        // The new password is whatever follows "new password: " (14 characters) in the second
        // mail, trimmed; the account's wid now matches it.
        String password = text.substring(text.indexOf("new password: ") + 14).trim();
        assertEquals(AccountEndpoints.wid("mina", password), mina.wid);
    }
}
