/*
 * Drives the profile edit screen, opened from tab 7 of the main screen, for a signed-in mina. A
 * save or change that succeeds starts SignInActivity with a toast, and the test then reads the
 * server's User to see what changed. A request that fails starts nothing and shows
 * msg_info_request_failed. waitForNext joins the two outcomes: it waits for the loading spinner to
 * hide, then returns the next started intent, or null. Photos come from the camera, written by the
 * test to the Uri the app supplied, or from the album through the picture dialog's item 1.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.api.AuthApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.AccountEndpoints;
import server.User;

public class ProfileEditTest extends AppTestCase {

    /**
     * The server-side user that each test checks for changes made by the app's requests.
     */
    private User mina;

    @Before
    public void signIn() throws Exception {
        mina = new User();
        mina.id = "mina";
        mina.wid = AccountEndpoints.wid("mina", "secret1");
        mina.email = "mina@mail.example";
        mina.fullName = "Mina Park";
        server.store().add(mina);
        new AuthApi().signIn("id=mina&password=secret1&device=Android");
    }

    /** Main, the My page tab, Edit profile; the screen once the profile has loaded. */
    private static Activity editScreen() throws Exception {
        Activity main = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Lets work posted during launch run before tab 7 is selected.
        AppDriver.idleFor(200);
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(7).select();
        main.findViewById(R.id.btn_profile_edit).performClick();
        Activity edit = AppDriver.follow();
        AppDriver.waitUntil(() -> edit.findViewById(R.id.btn_save).isEnabled());
        return edit;
    }

    private static Intent waitForNext(Activity screen) {
        // The spinner is shown while a request runs. Once it hides, nextStarted is null after a
        // failure and holds the SignInActivity intent after a success.
        AppDriver.waitUntil(() -> screen.findViewById(R.id.loading_spinner).getVisibility() != View.VISIBLE);
        return AppDriver.nextStarted();
    }

    private static void ok(AlertDialog dialog) {
        // Clicking OK runs the dialog's handler; idling then lets work it posted run before the
        // toasts are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    private static void type(View parent, int field, String value) {
        ((EditText) parent.findViewById(field)).setText(value);
    }

    @Test
    public void nameAboutAndACameraPhotoAreSavedThenSignInAgain() throws Exception {
        Activity edit = editScreen();
        assertEquals("mina", ((TextView) edit.findViewById(R.id.user_id)).getText().toString());
        assertEquals("mina@mail.example", ((TextView) edit.findViewById(R.id.user_email)).getText().toString());
        assertEquals("Mina Park", ((TextView) edit.findViewById(R.id.nickname)).getText().toString());
        // No mobile number is stored for mina, so the field shows the placeholder label string.
        assertEquals(edit.getString(R.string.label_profile_edit_mobile), ((TextView) edit.findViewById(R.id.user_mobile)).getText().toString());

        type(edit.getWindow().getDecorView(), R.id.nickname, "Mina K");
        type(edit.getWindow().getDecorView(), R.id.aboutme, "Hello there");
        // The camera writes the photo where the app asked, on the device's storage.
        Intent capture = openCamera(edit, R.id.btn_profile_image);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The provider's "pictures" path is the app's external pictures folder.
        File shot = new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // Writes an 8x6 JPEG into the file the capture intent named, and reads its bytes now so
        // that the uploaded file can be compared byte for byte.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", shot);
        byte[] photo = Files.readAllBytes(shot.toPath());
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);

        edit.findViewById(R.id.btn_save).performClick();
        // A successful save sends the user to sign in again and shows msg_info_change_profile.
        assertEquals(SignInActivity.class.getName(), waitForNext(edit).getComponent().getClassName());
        assertEquals(edit.getString(R.string.msg_info_change_profile), ShadowToast.getTextOfLatestToast());
        assertEquals("Mina K", mina.fullName);
        assertEquals("Hello there", mina.intro);
        // The picture address ends in the stored file's name. The file the server kept must hold
        // exactly the captured bytes, so the photo was uploaded unchanged.
        String name = mina.picture.substring(mina.picture.lastIndexOf('/') + 1);
        assertArrayEquals(photo, Files.readAllBytes(server.store().files.get(name).file.toPath()));
    }

    /** A photo picked from the album (the platform's picker answers). */
    private static File pickFromAlbum(Activity edit) throws Exception {
        // The PNG is written to the app's cache directory. Item 1 of the picture dialog starts the
        // picker, and its intent is answered with RESULT_OK and the file's Uri.
        File photo = new File(edit.getCacheDir(), "face.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", photo);
        edit.findViewById(R.id.btn_profile_image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(edit).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return photo;
    }

    @Test
    public void anAlbumPhotoStaysChosenWhenTheCameraIsCancelled() throws Exception {
        Activity edit = editScreen();
        File photo = pickFromAlbum(edit);
        // The camera is opened after an album pick and then cancelled. Its output file is never
        // created, and the saved picture must still equal the album file.
        Intent capture = openCamera(edit, R.id.btn_profile_image);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(edit).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertFalse(new File(edit.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).exists());

        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(SignInActivity.class.getName(), waitForNext(edit).getComponent().getClassName());
        String name = mina.picture.substring(mina.picture.lastIndexOf('/') + 1);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(server.store().files.get(name).file.toPath()));
    }

    @Test
    public void aChangeOrASaveTheServerDoesNotAnswerIsNotShownAsDone() throws Exception {
        Activity edit = editScreen();
        // Password changes get status 500. After OK nothing new opens, the failure toast shows,
        // and mina's wid still derives from secret1.
        server.on("/web/social/people/password.do", (req, res) -> res.status(500));
        edit.findViewById(R.id.btn_change_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View fields = dialog.getWindow().getDecorView();
        type(fields, R.id.edit_current_password, "secret1");
        type(fields, R.id.edit_new_password, "better2");
        type(fields, R.id.edit_verify_password, "better2");
        ok(dialog);
        assertNull(waitForNext(edit));
        assertEquals(edit.getString(R.string.msg_info_request_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountEndpoints.wid("mina", "secret1"), mina.wid);

        // The picture upload gets no answer: nothing is said saved, and the screen stays.
        server.on("/web/social/people/image.do", (req, res) -> res.status(500));
        // An album pick plus a name change makes the save upload the picture first, and that
        // upload now gets 500.
        pickFromAlbum(edit);
        type(edit.getWindow().getDecorView(), R.id.nickname, "Mina K");
        edit.findViewById(R.id.btn_save).performClick();
        assertNull(waitForNext(edit));
        assertEquals(edit.getString(R.string.msg_info_request_failed), ShadowToast.getTextOfLatestToast());
        // Although a new name was typed, fullName stays "Mina Park": with the picture upload
        // failing, no profile change is stored.
        assertEquals("Mina Park", mina.fullName);
    }

    @Test
    public void passwordAndEmailChangeOnlyWithTheRightPassword() throws Exception {
        Activity edit = editScreen();
        edit.findViewById(R.id.btn_change_password).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View fields = dialog.getWindow().getDecorView();
        type(fields, R.id.edit_current_password, "secret1");
        // The new password differs from the current one only in letter case, and nothing is typed
        // in the verify field; the toast expected is msg_info_change_password_matched.
        type(fields, R.id.edit_new_password, "SECRET1");
        ok(dialog);
        assertEquals(edit.getString(R.string.msg_info_change_password_matched), ShadowToast.getTextOfLatestToast());

        // fields still points at the first dialog's views, so the same dialog must show again.
        // Values typed earlier stay in those fields across attempts.
        edit.findViewById(R.id.btn_change_password).performClick();
        type(fields, R.id.edit_current_password, "wrong1");
        type(fields, R.id.edit_new_password, "better2");
        type(fields, R.id.edit_verify_password, "better2");
        ok(dialog);
        assertNull(waitForNext(edit));
        // A wrong current password gets the literal message checked here, not the generic failure
        // text.
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.btn_change_password).performClick();
        type(fields, R.id.edit_current_password, "secret1");
        ok(dialog);
        // Only the current password is retyped; new and verify still hold better2 from the
        // previous attempt. Success leads to sign-in, and mina's wid now derives from better2.
        assertEquals(SignInActivity.class.getName(), waitForNext(edit).getComponent().getClassName());
        assertEquals(edit.getString(R.string.msg_info_change_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(AccountEndpoints.wid("mina", "better2"), mina.wid);

        // joon already holds the address that mina tries first, which produces the in-use error.
        User joon = new User();
        joon.id = "joon";
        joon.email = "joon@mail.example";
        server.store().add(joon);
        // The first edit screen led to sign-in, so a fresh one is opened for the e-mail change.
        Activity edit2 = editScreen();
        edit2.findViewById(R.id.btn_change_email).performClick();
        AlertDialog email = ShadowAlertDialog.getLatestAlertDialog();
        View emailFields = email.getWindow().getDecorView();
        assertEquals("mina@mail.example", ((TextView) email.findViewById(R.id.current_email)).getText().toString());
        type(emailFields, R.id.edit_new_email, "joon@mail.example");
        type(emailFields, R.id.edit_verify_password, "better2");
        ok(email);
        assertNull(waitForNext(edit2));
        assertEquals("This e-mail address is already in use.", ShadowToast.getTextOfLatestToast());

        edit2.findViewById(R.id.btn_change_email).performClick();
        // The retry reuses the verify password better2 that is still typed in the dialog.
        type(emailFields, R.id.edit_new_email, "mina.k@mail.example");
        ok(email);
        assertEquals(SignInActivity.class.getName(), waitForNext(edit2).getComponent().getClassName());
        assertEquals(edit2.getString(R.string.msg_info_change_email_success), ShadowToast.getTextOfLatestToast());
        assertEquals("mina.k@mail.example", mina.email);
    }

    @Test
    public void theMobileCheckPageHandsTheNumberToTheScreenAndSaveKeepsIt() throws Exception {
        Activity edit = editScreen();
        edit.findViewById(R.id.btn_check_mobile).performClick();
        View overlay = edit.findViewById(R.id.profileEditWebViewLayout);
        AppDriver.waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        WebView web = edit.findViewById(R.id.profileEditWebView);
        String page;
        // Fetches the page from the WebView's last loaded URL, because the Robolectric WebView
        // does not run page scripts itself.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }

        // The page's script calls the bridge, on the WebView's own thread.
        Matcher call = Pattern.compile("AndroidBridge\\.putNiceCheckResult\\('(.*)'\\)").matcher(page);
        call.find();
        Object[] args = call.group(1).split("', '");
        // The object registered as AndroidBridge is looked up and its five-String method is called
        // by reflection.
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
        Method put = bridge.getClass().getMethod("putNiceCheckResult", String.class, String.class, String.class, String.class, String.class);
        // Records which thread changes the mobile field, so the test can show that the bridge
        // hands the update to the main thread.
        Thread[] changedOn = new Thread[1];
        ((TextView) edit.findViewById(R.id.user_mobile)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                changedOn[0] = Thread.currentThread();
            }
        });
        // JavaScript interface methods are called off the main thread, so the bridge is invoked on
        // a separate thread. join waits for that call, then idle runs whatever it posted.
        Thread js = new Thread(() -> {
            try {
                put.invoke(bridge, args);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        js.start();
        js.join();
        AppDriver.idle();
        // The field shows the number with dashes, the overlay closes, and the change ran on the
        // main looper's thread.
        assertEquals("010-1001-0037", ((TextView) edit.findViewById(R.id.user_mobile)).getText().toString());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(Looper.getMainLooper().getThread(), changedOn[0]);

        edit.findViewById(R.id.btn_save).performClick();
        // The save is awaited, but the intent it started is not checked.
        waitForNext(edit);
        Activity again = editScreen();
        // The reopened screen shows the number without dashes: "010-1001-0037" comes back as
        // "01010010037".
        assertEquals("01010010037", ((TextView) again.findViewById(R.id.user_mobile)).getText().toString());
    }
}
