/*
 * Exercises the Wepware sign-up form, opened from the sign-in form's sign-up button. Each submit
 * of an incomplete form must start nothing and toast the first rule still unmet. A full form with
 * an album photo then creates the account on the server and opens MainActivity. A second test
 * seeds an account and checks that a taken id, then a taken email, is each refused without adding
 * a user. signUpScreen() grants storage and camera permissions before opening the form, so the
 * photo steps run with them held. submit() waits for the loading spinner to hide and returns the
 * next started Intent, null when sign-up is refused.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quaronix.wepware.auth.ui.login.SignInWithWepwareActivity;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.AccountEndpoints;
import server.User;

public class SignUpTest extends AppTestCase {

    private static Activity signUpScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity form = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SignInWithWepwareActivity.class));
        form.findViewById(R.id.signUpButton).performClick();
        return AppDriver.follow();
    }

    private static void type(Activity form, int field, String value) {
        ((EditText) form.findViewById(field)).setText(value);
    }

    private static Intent submit(Activity form) {
        form.findViewById(R.id.signUpButton).performClick();
        // Waiting for the spinner rather than a fixed delay ties the read of the started Intent to
        // the end of the request.
        AppDriver.waitUntil(() -> form.findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE);
        return AppDriver.nextStarted();
    }

    @Test
    public void signUpChecksTheFormInOrderThenJoinsWithThePhotoAndOpensMain() throws Exception {
        Activity form = signUpScreen();
        // Each row is a field, the value typed into it, and the toast expected from the submit
        // that follows. Fields filled earlier stay set, so each message is the next unmet rule.
        // For example, once mina is typed the id passes, and the still-empty password fails its 4
        // to 30 length rule.
        Object[][] steps = {
                {R.id.username, "mi", form.getString(R.string.msg_info_sign_up_user_id_length, "4", "30")},
                {R.id.username, "mi na", form.getString(R.string.msg_info_sign_up_user_id_character)},
                {R.id.username, "mina", form.getString(R.string.msg_info_sign_up_password_length, "4", "30")},
                {R.id.password, "secret", form.getString(R.string.msg_info_sign_up_password_character)},
                {R.id.password, "secret1", form.getString(R.string.msg_info_sign_up_password_confirm)},
                {R.id.passwordConfirm, "secret1", form.getString(R.string.msg_info_sign_up_email)},
                {R.id.email, "mina@mail.example", form.getString(R.string.msg_info_sign_up_accept_contract)},
        };
        for (Object[] step : steps) {
            type(form, (Integer) step[0], (String) step[1]);
            // Every refused submit starts no activity, so submit returns null.
            assertNull(submit(form));
            assertEquals(step[2], ShadowToast.getTextOfLatestToast());
        }
        // The empty name becomes the id.
        assertEquals("mina", ((EditText) form.findViewById(R.id.nickname)).getText().toString());

        // The photo from the album (the platform's picker answers).
        File photo = new File(form.getCacheDir(), "face.png");
        // A real 8x6 RGB PNG is written to the form's cache so the picker answer points at a file
        // whose bytes are compared with the server's copy at the end.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", photo);
        form.findViewById(R.id.profileImage).performClick();
        // Item 1 of the profile image dialog is the choice that starts an ACTION_GET_CONTENT
        // picker, as the next assertion checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The picker's answer goes straight to the form as a file Uri of the PNG.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The camera, opened and cancelled: the album photo stays chosen, the camera's empty file goes.
        Intent capture = openCamera(form, R.id.profileImage);
        // The camera Intent carries the output Uri the app prepared; its last segment names the
        // file in the app's pictures directory that must be gone after the cancel.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(form).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(photo.exists());
        assertFalse(new File(form.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).exists());

        // Ticking the terms shows them; Accept closes them.
        ((CheckBox) form.findViewById(R.id.acceptContract)).setChecked(true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.contractWebViewLayout).getVisibility());
        form.findViewById(R.id.acceptButton).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.contractWebViewLayout).getVisibility());

        // With every rule met, the submit starts MainActivity.
        Intent main = submit(form);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        User mina = server.store().user("mina");
        assertEquals("mina", AppConfig.mUserId);
        // The server keeps the wid, not the password, so the check recomputes it from the id and
        // password typed.
        assertEquals(AccountEndpoints.wid("mina", "secret1"), mina.wid);
        // The nickname copied from the id is what the server stores as the full name.
        assertEquals("mina", mina.fullName);
        // The last segment of the picture field keys the server's stored files. The stored bytes
        // must equal the PNG exactly, so the upload must not re-encode it.
        String name = mina.picture.substring(mina.picture.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(server.store().files.get(name).file.toPath()));
    }

    @Test
    public void aTakenIdOrEmailIsRefused() throws Exception {
        // The seeded account's wid is a placeholder; only its id and email matter here.
        User mina = new User();
        mina.id = "mina";
        mina.wid = "x";
        mina.email = "mina@mail.example";
        server.store().add(mina);
        Activity form = signUpScreen();
        // Password, confirmation and the accepted terms are filled first, so uniqueness is the
        // only rule left to fail.
        type(form, R.id.password, "secret1");
        type(form, R.id.passwordConfirm, "secret1");
        ((CheckBox) form.findViewById(R.id.acceptContract)).setChecked(true);
        form.findViewById(R.id.acceptButton).performClick();

        type(form, R.id.username, "mina");
        type(form, R.id.email, "other@mail.example");
        // A taken id with a new email gets the id message; a new id with the taken email gets the
        // email message.
        assertNull(submit(form));
        assertEquals(form.getString(R.string.msg_info_sign_up_user_id_duplicated), ShadowToast.getTextOfLatestToast());
        type(form, R.id.username, "other");
        type(form, R.id.email, "mina@mail.example");
        assertNull(submit(form));
        assertEquals(form.getString(R.string.msg_info_sign_up_email_duplicated), ShadowToast.getTextOfLatestToast());
        // Neither attempt adds a user, and the sign-up button is enabled again for another try.
        assertEquals(1, server.store().users.size());
        assertTrue(form.findViewById(R.id.signUpButton).isEnabled());
    }
}
