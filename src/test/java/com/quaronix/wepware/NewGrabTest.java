/*
 * Covers each way the grab edit screen starts: a camera photo, an album video, text shared into
 * MainActivity, a Post handed to AppNavigator.goToGrabEdit, and edits or regrabs of stored grabs.
 * Each test follows the activity the app started, picks a folder once the spinner has items, and
 * saves. It then inspects the Grab objects in the server store. For picked files the test calls
 * runNextService and waits for the store to fill. For memos, videos opened from a Post, and edits,
 * the store is read as soon as the screen finishes.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.model.Folder;
import com.quaronix.wepware.model.Post;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.Grab;
import server.User;

public class NewGrabTest extends CreateTestCase {

    /** The edit screen the app started, open. */
    private static Activity editScreen() throws Exception {
        // follow() returns the activity the previous screen started. Asserting that it is not
        // finishing catches a screen that closed itself while being created.
        Activity edit = AppDriver.follow();
        assertFalse(edit.isFinishing());
        return edit;
    }

    /** Picks the folder of this name on the edit screen, once its folders are loaded. */
    private static void pickFolder(Activity edit, String name) {
        Spinner spinner = edit.findViewById(R.id.folder_spinner);
        // Folders arrive asynchronously, so the spinner is polled until it has items. Every item
        // whose mName matches is then selected: with duplicate names the last one wins, and with
        // no match the selection is left as it was.
        assertTrue(AppDriver.waitUntil(() -> spinner.getCount() > 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Folder) spinner.getItemAtPosition(i)).mName.equals(name)) spinner.setSelection(i);
        }
        // Lets work posted by the selection run before the caller types or saves.
        AppDriver.idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedIntoTheFolderPicked() throws Exception {
        // Registers one activity for ACTION_IMAGE_CAPTURE so that the upload option has a camera
        // to start. The started intent is read from the shadow and is never run.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(capture, camera);

        Activity main = main();
        // Option 0 of upload leads to the capture intent asserted below; option 1, in the next
        // test, leads to ACTION_GET_CONTENT.
        upload(main, 0);
        Intent shot = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes the photo to the file the content Uri names.
        assertEquals("content://com.quaronix.wepware.fileprovider/pictures/" + output.getLastPathSegment(), output.toString());
        // Writes a 64x48 image under the Uri's last segment in the external pictures directory,
        // which is where the provider's pictures path points. Those dimensions return later as x2
        // = 64 and y2 = 48 on the stored grab.
        photo(new File(context().getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()), 64, 48);
        // The result data is null, so the app has to read the photo from the EXTRA_OUTPUT location
        // it chose, not from the result intent.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);

        Activity edit = editScreen();
        assertTrue(AppDriver.texts(edit).contains(edit.getString(R.string.label_grab_edit_new_title)));
        pickFolder(edit, "Work");
        type(edit, R.id.memo_item_title, "Beach");
        type(edit, R.id.memo_item_description, "Sunset at the beach");
        edit.findViewById(R.id.radio_privacy_public).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // A non-null return means that saving left a service to run. Running it here is what
        // performs the upload.
        assertTrue(runNextService() != null);
        // The stored grab and the success notification may arrive in either order, so one poll
        // waits for both.
        assertTrue(AppDriver.waitUntil(() -> !server.store().grabs.isEmpty() && notified.contains(context().getString(R.string.msg_info_upload_succeess))));
        Grab grab = server.store().grabs.get(0);
        assertEquals(work, grab.folder);
        assertEquals("Beach", grab.title);
        assertEquals("Sunset at the beach", grab.description);
        assertEquals(1, grab.isOpen);
        assertEquals(64, grab.x2);
        assertEquals(48, grab.y2);
        // imgRaw must be an address under the test server's /files/ path, which shows that the
        // image bytes were uploaded rather than a local path being kept.
        assertTrue(grab.imgRaw.startsWith(server.url() + "/files/"));
        // The first notification posted is the in-progress one; the success text checked above
        // comes later in the same list.
        assertEquals(context().getString(R.string.msg_info_upload_in_progress), notified.get(0));
        // The upload's start reaches the main screen, which says so; its finish is broadcast too.
        assertTrue(ShadowToast.showedToast(context().getString(R.string.msg_info_upload_in_progress)));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> AppConfig.BROADCAST_UPLOAD_FINISH.equals(sent.getAction())));
    }

    @Test
    public void aVideoChosenInTheAlbumIsUploadedAsAFileGrab() throws Exception {
        Activity main = main();
        upload(main, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked file is a temp file with an .mp4 suffix and a few fixed bytes. It reaches the
        // app as a file Uri in the result data.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));

        Activity edit = editScreen();
        pickFolder(edit, "Work");
        type(edit, R.id.memo_item_title, "Waves");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));

        runNextService();
        assertTrue(AppDriver.waitUntil(() -> !server.store().grabs.isEmpty()));
        Grab grab = server.store().grabs.get(0);
        assertEquals(work, grab.folder);
        assertEquals("Waves", grab.title);
        // No privacy button is pressed here, so the grab is expected to be private (isOpen 0). The
        // test also expects type "3", and siteUrl equal to imgRaw, the uploaded file's address.
        assertEquals("3", grab.type);
        assertEquals(0, grab.isOpen);
        assertEquals(grab.imgRaw, grab.siteUrl);
    }

    @Test
    public void sharedTextBecomesAPrivateMemoWhichNeedsADescription() throws Exception {
        // Sharing text into MainActivity leads straight to the memo edit screen. The subject and
        // the text are joined with AppConfig.mShareLinkDelimeter in the description field.
        Intent share = new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Read this").putExtra(Intent.EXTRA_TEXT, "https://news.example/a");
        AppDriver.launch(share);
        Activity edit = editScreen();
        assertTrue(AppDriver.texts(edit).contains(edit.getString(R.string.label_grab_edit_new_openmemo_title)));
        EditText description = edit.findViewById(R.id.memo_item_description);
        assertEquals("Read this" + AppConfig.mShareLinkDelimeter + "https://news.example/a", description.getText().toString());
        pickFolder(edit, "Work");

        // A description of a single space must be refused the way an empty one would be: the
        // invalid-description toast shows and nothing reaches the store.
        description.setText(" ");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals(edit.getString(R.string.msg_info_invalid_description), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().grabs.isEmpty());

        description.setText("Worth reading https://news.example/a");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));
        Grab memo = server.store().grabs.get(0);
        // The saved memo gets type "1", keeps the edited description, and is private (isOpen 0).
        assertEquals("1", memo.type);
        assertEquals(work, memo.folder);
        assertEquals("Worth reading https://news.example/a", memo.description);
        assertEquals(0, memo.isOpen);
    }

    @Test
    public void aYouTubeVideoIsGrabbedFromTheEditScreen() throws Exception {
        Post video = new Post();
        video.mIdx = "dQw4w9WgXcQ";
        video.mSiteUrlTitle = "Song";
        video.mDescription = "A song";
        // Opens the edit screen with a hand-built Post. The title field is prefilled from
        // mSiteUrlTitle, and the stored siteUrl must be the watch address built from mIdx.
        AppNavigator.goToGrabEdit(main(), 12, video, 14, false, 3, null);
        Activity edit = editScreen();
        assertEquals("Song", ((EditText) edit.findViewById(R.id.memo_item_title)).getText().toString());
        pickFolder(edit, "Work");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));

        Grab grab = server.store().grabs.get(0);
        assertEquals("3", grab.type);
        assertEquals(work, grab.folder);
        assertEquals("Song", grab.title);
        assertEquals("A song", grab.description);
        assertEquals("https://m.youtube.com/watch?v=dQw4w9WgXcQ", grab.siteUrl);
    }

    /** The row of a grab as the lists hand it to the edit screen. */
    private static Post row(Grab grab) {
        // Indices become strings because Post holds them in String fields. The owner is not
        // copied.
        Post post = new Post();
        post.mIdx = String.valueOf(grab.idx);
        post.mContentType = grab.type;
        post.mFolderIdx = String.valueOf(grab.folder.idx);
        post.mSiteUrlTitle = grab.title;
        post.mDescription = grab.description;
        post.mIsOpen = grab.isOpen;
        return post;
    }

    @Test
    public void anEditKeepsTheFolderAndARegrabGoesIntoTheFolderPicked() throws Exception {
        // Seeds a grab that mina owns in her Work folder, and a page grab that jun owns in a
        // folder of his own; the page is what mina regrabs later.
        Grab notes = new Grab();
        notes.owner = mina;
        notes.folder = work;
        notes.title = "Notes";
        notes.description = "Old";
        server.store().add(notes);
        User jun = new User();
        jun.id = "jun";
        server.store().add(jun);
        server.Folder junFolder = new server.Folder();
        junFolder.owner = jun;
        Grab page = new Grab();
        page.owner = jun;
        page.type = "8";
        page.title = "Jun's page";
        page.siteUrl = "https://jun.example/";
        // The page's folder is set to the object that add returns, which is the stored folder.
        page.folder = server.store().add(junFolder);
        server.store().add(page);

        Activity main = main();
        // Edits mina's own grab without picking a folder. Saving must change only the description
        // and must leave the folder at Work.
        AppNavigator.goToGrabEdit(main, 11, row(notes), 14, false, 0, null);
        Activity edit = editScreen();
        assertTrue(AppDriver.waitUntil(() -> ((Spinner) edit.findViewById(R.id.folder_spinner)).getCount() > 0));
        assertEquals("Old", ((EditText) edit.findViewById(R.id.memo_item_description)).getText().toString());
        type(edit, R.id.memo_item_description, "New");
        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(edit::isFinishing));
        assertEquals("New", notes.description);
        assertEquals(work, notes.folder);

        // On jun's page the screen shows the regrab title. Saving adds a third grab (index 2,
        // after notes and page) that mina owns, sits in Trips, and points back to page through
        // original. The page's regrabCount rises from 0 to 1.
        AppNavigator.goToGrabEdit(main, 10, row(page), 14, false, 0, null);
        Activity regrab = editScreen();
        assertTrue(AppDriver.texts(regrab).contains(regrab.getString(R.string.label_grab_edit_regrab_title)));
        pickFolder(regrab, "Trips");
        regrab.findViewById(R.id.btn_save).performClick();
        assertTrue(AppDriver.waitUntil(regrab::isFinishing));
        Grab copy = server.store().grabs.get(2);
        assertEquals(mina, copy.owner);
        assertEquals(trips, copy.folder);
        assertEquals(page, copy.original);
        assertEquals("Jun's page", copy.title);
        assertEquals(1, page.regrabCount);
    }
}
