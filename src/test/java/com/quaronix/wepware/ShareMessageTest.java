package com.quaronix.wepware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.CommunityEndpoints;
import server.Folder;
import server.Grab;
import server.ReplacementServer;
import server.Request;
import server.ShareEndpoints;
import server.User;

/** Job 18: a message shared to another app, as the image it carries or, for a mash-up, its permalink. */
public class ShareMessageTest extends CommunityTestCase {

    /**
     * Written as the served image file, then compared byte for byte with what the app saved in its
     * cache.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4};

    /** An image the server holds, as an upload it serves; its URL. */
    private String image(String name) throws Exception {
        File file = File.createTempFile("image", ".jpg");
        Files.write(file.toPath(), JPEG);
        // The Upload constructor is not accessible from here, so it is opened by reflection; keep
        // stores the upload and fileUrl gives the URL it is served at.
        Constructor<Request.Upload> upload = Request.Upload.class.getDeclaredConstructor(String.class, String.class, File.class);
        upload.setAccessible(true);
        return server.fileUrl(server.store().keep(upload.newInstance(name, "image/jpeg", file)));
    }

    private Grab grab(Folder folder, String type, String title, String image) {
        Grab grab = new Grab();
        grab.owner = folder.owner;
        grab.folder = folder;
        grab.type = type;
        grab.title = title;
        grab.description = title + " notes";
        grab.imgRaw = image;
        return server.store().add(grab);
    }

    /** Taps share in the menu of the message's row, and waits for the chooser the app starts. */
    private static Intent share(ListView list, int position) throws Exception {
        // The row's menu button opens a popup window that holds the share button.
        row(list, position).findViewById(R.id.btn_memo_item_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_popup_message_share).performClick();
        // Polls until an activity start is recorded; that start must be a chooser.
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    @Test
    public void aMessageGoesToAnotherAppAsItsImageAndAMashUpAsItsPermalink() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        CommunityEndpoints.Group hikers = group("Hikers", 0, joon, mina);
        Folder walks = new Folder();
        walks.owner = joon;
        walks.name = "Walks";
        server.store().add(walks);
        // The mash-up reuses harbour's image URL, and binds maps it to harbour for the lookup.
        Grab harbour = grab(walks, "2", "Harbour", image("harbour.jpg")), walk = grab(walks, "9", "Seoul walk", harbour.imgRaw);
        ShareEndpoints.State shares = server.store().area(ShareEndpoints.State.class);
        shares.binds.put(walk, List.of(harbour));
        for (Grab grab : new Grab[]{harbour, walk}) {
            CommunityEndpoints.Message message = post(hikers, joon, null, grab.description);
            message.type = grab.type;
            message.siteUrlTitle = grab.title;
            message.imgRaw = grab.imgRaw;
            // Links each posted message's idx to its grab for the server's share endpoints.
            shares.shared.put(message.idx, grab);
        }
        // Mounted external storage lets getExternalCacheDir return a usable directory for the
        // cached image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Another app takes shared images and text.
        ComponentName sharer = new ComponentName("org.example.sharer", "org.example.sharer.Share");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataType("text/plain");
        // With this filter, a send of either type resolves to the outside activity.
        packages.addIntentFilterForActivity(sharer, filter);

        signIn(mina);
        ListView list = list(openGroup(openMain(), "Hikers"), "FRAGMENT_GROUP_MESSAGES_TAG");
        // Row 0 is the mash-up and row 1 is the image message.
        waitForRows(list, R.id.community_message_item_title, "Seoul walk", "Harbour");
        // The copy cached earlier is broken and no longer decodes, so the image is fetched anew.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(),
                harbour.imgRaw.replace("http://", "").replace("/", "_")).toPath(), new byte[]{0, 0, 0});
        Intent shared = share(list, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", shared.getType());
        // The image share's text is the title, CRLF, then the description.
        assertEquals("Harbour\r\nHarbour notes", shared.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content Uri of the app's FileProvider, for the image fetched into the cache.
        assertEquals("content://com.quaronix.wepware.fileprovider/cache", stream.getScheme() + "://" + stream.getAuthority() + "/" + stream.getPathSegments().get(0));
        // The file named by the Uri's last segment holds the served bytes, which proves the image
        // was downloaded again.
        assertArrayEquals(JPEG, Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), stream.getLastPathSegment()).toPath()));

        // The mash-up's lookup does not hold up the screen: the chooser comes once it is answered.
        Field routes = ReplacementServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        @SuppressWarnings("unchecked")
        ReplacementServer.Handler binds = ((Map<String, ReplacementServer.Handler>) routes.get(server)).get("/web/bind/grab/json.do");
        CountDownLatch answer = new CountDownLatch(1);
        server.on("/web/bind/grab/json.do", (req, res) -> {
            // Holds the server side for up to three seconds, until the test counts the latch down,
            // then answers as before.
            answer.await(3, TimeUnit.SECONDS);
            binds.handle(req, res);
        });
        row(list, 0).findViewById(R.id.btn_memo_item_popup).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_popup_message_share).performClick();
        // The click has returned while the lookup is still waiting, so no chooser has started yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        answer.countDown();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = AppDriver.nextStarted();
        assertEquals("Share your grab", chooser.getStringExtra(Intent.EXTRA_TITLE));
        shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        // Title, description, a blank line, then the permalink built from the grab's encIdx.
        assertEquals("Seoul walk\r\nSeoul walk notes\r\n\r\nhttps://www.grabboard.example/web/l/" + walk.encIdx,
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
