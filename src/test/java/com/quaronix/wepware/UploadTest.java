/*
 * Tests the app's upload paths against the server. It covers photos and videos shared from other
 * apps, several files picked in the album, a batch handed to AppNavigator.startMultiUploadService,
 * stopping a running upload from its notification, and the album's GIF size limit. Shared content
 * is served through the shadow content resolver. Each started UploadService is run by
 * runNextService() or a ServiceController, and the tests then wait for grabs in server.store() and
 * for texts in notified. Holding server.store()'s lock keeps an upload running while further
 * starts or a stop arrive.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.service.UploadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.Grab;

public class UploadTest extends CreateTestCase {

    /** The platform's MediaStore, which Robolectric lacks: it keeps the images the app inserts. */
    @Before
    public void mediaStore() {
        ShadowContentResolver resolver = shadowOf(context().getContentResolver());
        // Insert ids start at 1, so the first three images the app inserts land on ids 1 to 3,
        // each backed by its own buffer.
        resolver.setNextDatabaseIdForInserts(1);
        for (int id = 1; id <= 3; id++) {
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            resolver.registerOutputStream(uri, kept);
            // The supplier builds a fresh stream from the buffer on each open, so a read sees
            // every byte written so far and can be repeated.
            resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(kept.toByteArray()));
        }
    }

    /** Content another app shares: its bytes are served under a content Uri of that app. */
    private static Uri shared(String name, byte[] bytes) {
        // The com.example.gallery authority is the one the Gallery provider is registered under in
        // the mixed-type test, which gives each Uri its type.
        Uri uri = Uri.parse("content://com.example.gallery/" + name);
        shadowOf(context().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    @Test
    public void aSharedPhotoIsUploadedAtOnceAndARefusalIsNotified() throws Exception {
        byte[] jpeg = Files.readAllBytes(photo(File.createTempFile("photo", ".jpg"), 40, 30).toPath());
        AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, shared("p1.jpg", jpeg)));
        // A share to MainActivity must start the upload service with no further input; peek leaves
        // the start queued for runNextService.
        assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        runNextService();
        assertTrue(AppDriver.waitUntil(() -> notified.contains(context().getString(R.string.msg_info_upload_succeess))));
        // The result stays shown for three seconds while the app goes on, then goes.
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 500 carries the upload's status as its title.
        assertEquals(context().getString(R.string.msg_info_upload_succeess),
                String.valueOf(shadowOf(manager).getNotification(500).extras.getCharSequence(Notification.EXTRA_TITLE)));
        AppDriver.idleFor(3000);
        assertNull(shadowOf(manager).getNotification(500));
        Grab grab = server.store().grabs.get(0);
        assertEquals(trips, grab.folder);
        assertEquals(0, grab.isOpen);
        // x2 equals the first size given to photo(), 40 here.
        assertEquals(40, grab.x2);

        // Signed out on the server meanwhile: the next upload is refused, and its notification says so.
        server.store().sessions.clear();
        AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, shared("p2.jpg", jpeg)));
        assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        runNextService();
        assertTrue(AppDriver.waitUntil(() -> notified.contains(context().getString(R.string.msg_info_upload_failure))));
        // Still one grab: the refused upload stored nothing.
        assertEquals(1, server.store().grabs.size());
    }

    @Test
    public void anUploadWhoseGrabTheServerDoesNotRegisterIsNotifiedAsAFailure() throws Exception {
        byte[] jpeg = Files.readAllBytes(photo(File.createTempFile("photo", ".jpg"), 40, 30).toPath());
        // The file is kept, but the registration answers an error, then a page that is no JSON.
        for (String reply : new String[]{"", "<html>Busy</html>"}) {
            server.on("/app/self.do", (req, res) -> {
                // An empty reply means an answer of 500; the other reply is served as text/html,
                // which is not JSON.
                if (reply.isEmpty()) res.status(500);
                else res.body("text/html", reply);
            });
            // Clearing notified makes the second round prove its own failure instead of matching
            // the first one's text.
            notified.clear();
            AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, shared("p" + reply.length() + ".jpg", jpeg)));
            assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
            runNextService();
            assertTrue(AppDriver.waitUntil(() -> notified.contains(context().getString(R.string.msg_info_upload_failure))));
        }
        // Neither failure leaves a grab behind.
        assertTrue(server.store().grabs.isEmpty());
    }

    @Test
    public void photosSharedWhileAnUploadRunsAreEachUploaded() throws Exception {
        List<Intent> starts = new ArrayList<>();
        // Widths 40, 30 and 20 make the three photos distinguishable; each start Intent is taken
        // off the queue and kept.
        for (int width : new int[]{40, 30, 20}) {
            byte[] jpeg = Files.readAllBytes(photo(File.createTempFile("photo", ".jpg"), width, 10).toPath());
            AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, shared("p" + width + ".jpg", jpeg)));
            assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
            starts.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        }
        synchronized (server.store()) {
            // The server is busy, so the first upload is still running when the next two start.
            ServiceController<UploadService> upload = Robolectric.buildService(UploadService.class, starts.get(0)).create().startCommand(0, 1);
            upload.withIntent(starts.get(1)).startCommand(0, 2);
            upload.withIntent(starts.get(2)).startCommand(0, 3);
        }
        // The wait begins only after the lock is released, letting the server answer.
        assertTrue(AppDriver.waitUntil(() -> server.store().grabs.size() == 3));
        List<Integer> widths = new ArrayList<>();
        for (Grab grab : server.store().grabs) widths.add(grab.x2);
        // Upload order is not fixed, so the widths are sorted; each photo must appear exactly
        // once.
        widths.sort(null);
        assertEquals(List.of(20, 30, 40), widths);
    }

    /** The sharing app's files, each of the type its name tells. */
    public static class Gallery extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No rows are served; only the type is used by these tests.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // For example clip.mp4 gives video/mp4 and p1.jpg gives image/jpeg.
            return uri.getLastPathSegment().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }
    }

    @Test
    public void aPhotoAndAVideoSharedWhileSignedOutAreUploadedAfterTheSignInEachAsItsOwnType() throws Exception {
        // With Gallery registered, the resolver can answer the type of each shared Uri.
        Robolectric.setupContentProvider(Gallery.class, "com.example.gallery");
        byte[] jpeg = Files.readAllBytes(photo(File.createTempFile("photo", ".jpg"), 40, 30).toPath());
        // The clip is a short byte array; only its name and the provider's type mark it as video.
        ArrayList<Uri> items = new ArrayList<>(List.of(shared("p1.jpg", jpeg), shared("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'})));
        // A saved sign-in with no live session means the share arrives while signed out.
        keepSignIn("mina");
        forgetSession();
        AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, items));
        // The upload service must start only after the automatic sign-in.
        throughAutomaticSignIn();
        assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        runNextService();
        assertTrue(AppDriver.waitUntil(() -> server.store().grabs.size() == 2));
        List<String> kinds = new ArrayList<>();
        // Each entry pairs the grab's type with the extension of imgRaw, giving 8 .jpg for the
        // photo and 3 .mp4 for the clip; sorting removes any dependence on upload order.
        for (Grab grab : server.store().grabs) kinds.add(grab.type + " " + grab.imgRaw.substring(grab.imgRaw.lastIndexOf('.')));
        kinds.sort(null);
        assertEquals(List.of("3 .mp4", "8 .jpg"), kinds);
    }

    @Test
    public void severalFilesChosenInTheAlbumAreEachUploaded() throws Exception {
        Activity main = main();
        upload(main, 1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The album picker must allow several files to be chosen.
        assertTrue(pick.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        // A ClipData holding two file Uris is how a picker returns several choices; the first item
        // enters through newRawUri with an empty label.
        ClipData chosen = ClipData.newRawUri("", Uri.fromFile(photo(File.createTempFile("wide", ".jpg"), 20, 10)));
        chosen.addItem(new ClipData.Item(Uri.fromFile(photo(File.createTempFile("wider", ".jpg"), 30, 10))));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);

        runNextService();
        assertTrue(AppDriver.waitUntil(() -> server.store().grabs.size() == 2));
        assertEquals(trips, server.store().grabs.get(1).folder);
        // Only the sum of widths, 20 + 30 = 50, is checked, because upload order can vary.
        assertEquals(20 + 30, server.store().grabs.get(0).x2 + server.store().grabs.get(1).x2);
        // The expected summary is the result text, then the fail label with 0, then the succeed
        // label with 2.
        String summary = String.format("%s %s 0 , %s 2", context().getString(R.string.msg_info_upload_result),
                context().getString(R.string.msg_info_upload_fail), context().getString(R.string.msg_info_upload_succeed));
        // Each poll idles one second, giving the summary notification time to be posted.
        assertTrue(AppDriver.waitUntil(() -> {
            AppDriver.idleFor(1000);
            return notified.contains(summary);
        }));
    }

    @Test
    public void aRemoteVideoInTheBatchFailsAloneAndTheOtherFilesAreStillUploaded() throws Exception {
        ArrayList<String> paths = new ArrayList<>(List.of("https://files.example/clip.mp4",
                photo(File.createTempFile("wide", ".jpg"), 20, 10).getAbsolutePath()));
        // The batch goes straight to startMultiUploadService, with an https address next to a
        // local file path and the one-click settings from AppConfig.
        AppNavigator.startMultiUploadService(context(), AppConfig.mUploadTarget, paths, new String[]{AppConfig.mOneClickUploadFolderIdx,
                AppConfig.mOneClickUploadTitle, AppConfig.mOneClickUploadDescription, AppConfig.mOneClickUploadUrl,
                AppConfig.mOneClickUploadUrlTitle, AppConfig.mOneClickUploadIsOpen});
        runNextService();
        assertTrue(AppDriver.waitUntil(() -> server.store().grabs.size() == 1));
        // One failure and one success: only the local photo is stored.
        String summary = String.format("%s %s 1 , %s 1", context().getString(R.string.msg_info_upload_result),
                context().getString(R.string.msg_info_upload_fail), context().getString(R.string.msg_info_upload_succeed));
        assertTrue(AppDriver.waitUntil(() -> {
            AppDriver.idleFor(1000);
            return notified.contains(summary);
        }));
    }

    @Test
    public void aRunningVideoUploadIsStoppedFromItsNotification() throws Exception {
        AppDriver.launch(new Intent(context(), MainActivity.class).setAction(Intent.ACTION_SEND).setType("video/mp4")
                .putExtra(Intent.EXTRA_STREAM, shared("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'})));
        assertTrue(AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null));
        synchronized (server.store()) {
            // The server is busy, so the upload is still running.
            ServiceController<? extends Service> upload = runNextService();
            NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
            // The contentIntent of notification 500 is what a tap on the running upload's
            // notification sends.
            PendingIntent tap = shadowOf(manager).getNotification(500).contentIntent;
            // Android 12 and later refuse a PendingIntent that doesn't say whether it is mutable.
            assertTrue(shadowOf(tap).isImmutable());
            // Launching the saved Intent opens the stop popup.
            Activity stop = AppDriver.launch(shadowOf(tap).getSavedIntent());
            assertTrue(stop instanceof StopUploadActivity);
            stop.findViewById(R.id.btn_popup_stop_upload_confirm).performClick();
            // Confirming stops UploadService through the application, which the shadow records.
            assertEquals(UploadService.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
            // The service is destroyed through its controller, since a recorded stop does not run
            // the service's lifecycle.
            upload.destroy();
            assertTrue(stop.isFinishing());
            // The stop ends by killing the app's own process, which ShadowProcess records instead
            // of exiting.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        }
    }

    /** The picker's documents, with the size and name the picker reports for each. */
    public static class Documents extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has the requested projection as its columns, and only its first column is
            // filled.
            MatrixCursor cursor = new MatrixCursor(projection);
            String column = projection[0];
            // Names starting with big report 6 << 20 bytes (6 MiB), and the rest report 1 << 20 (1
            // MiB), so big.gif is over five megabytes and small.gif is under.
            cursor.addRow(new Object[]{column.equals(OpenableColumns.SIZE) ? (uri.getLastPathSegment().startsWith("big") ? 6 << 20 : 1 << 20)
                    : column.equals(OpenableColumns.DISPLAY_NAME) ? uri.getLastPathSegment() : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every document is reported as a GIF.
            return "image/gif";
        }
    }

    @Test
    public void theAlbumRefusesAGifOverFiveMegabytes() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "com.example.documents");
        ByteArrayOutputStream gif = new ByteArrayOutputStream();
        // The same 400 by 400 indexed GIF is served for both Uris; only the reported sizes differ.
        ImageIO.write(new BufferedImage(400, 400, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
        Uri big = Uri.parse("content://com.example.documents/big.gif"), small = Uri.parse("content://com.example.documents/small.gif");
        for (Uri uri : new Uri[]{big, small}) shadowOf(context().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(gif.toByteArray()));

        Activity main = main();
        upload(main, 1);
        ClipData chosen = ClipData.newRawUri("", big);
        chosen.addItem(new ClipData.Item(small));
        Intent result = new Intent();
        result.setClipData(chosen);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);

        // The toast formats error_gif with 320 and 5.0; big.gif is dropped and only small.gif goes
        // on to GrabEditActivity.
        assertEquals(context().getString(R.string.error_gif, 320, "5.0"), ShadowToast.getTextOfLatestToast());
        Intent edit = AppDriver.nextStarted();
        assertEquals(GrabEditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("MEDIA_FILE_PATH").endsWith("small.gif"));
    }
}
