/*
 * Exercises the grab share screen and the screens that open a grab's content, each against the
 * server's users, groups and grabs. Helpers open a popup menu and tap one of its buttons, read the
 * names listed on the share screen's current tab, tick a row by name, and send and then wait for
 * the load. Contacts come from a provider registered under com.android.contacts with fixed rows,
 * so the contact screen's headings, search and SMS share can be checked exactly. Image, PDF,
 * archive and document grabs are opened from the detail screen and checked by the activity or
 * intent each starts, or by the URL loaded.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.core.ImageGallery;
import com.quaronix.wepware.model.MediaItem;
import com.soldebex.pdf.controls.DocumentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.CommunityEndpoints;
import server.Grab;
import server.GrabEndpoints;
import server.User;

/** Jobs 18 and 19: a grab shared with friends, a group, phone contacts or another app; its image, PDF or file opened. */
public class ShareTest extends GrabTestCase {

    /** The phone's contacts: three mobile numbers and a landline, in no contact group. */
    public static class Contacts extends ReadOnlyProvider {
        /**
         * Answers every query with the same rows of type, contact id, number and name, whatever
         * the projection, selection and order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.TYPE, Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME});
            // A groups query gets an empty cursor, so no contact belongs to a contact group.
            if (uri.getPath().startsWith("/groups")) return cursor;
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "1", "010-1234-5678", "김하나"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "2", "01099998888", "박민수"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "3", "02-555-0100", "Office"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "4", "+821055556666", "Seo Yun"});
            return cursor;
        }
    }

    private CommunityEndpoints.State community() {
        return server.store().area(CommunityEndpoints.State.class);
    }

    /**
     * Each group gets type 1, its first member as admin and every member given; at least one
     * member is needed because members[0] is read.
     */
    private CommunityEndpoints.Group group(String title, User... members) {
        CommunityEndpoints.Group group = new CommunityEndpoints.Group();
        group.title = title;
        group.type = 1;
        group.admin = members[0];
        for (User member : members) group.members.add(member);
        return community().add(group);
    }

    private static void befriend(User a, User b) {
        // Friendship is mutual following.
        a.following.add(b);
        b.following.add(a);
    }

    /** Opens the row's or the detail's menu and taps the button of the menu. */
    private static void menu(View menuButton, int buttonId) {
        menuButton.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(buttonId).performClick();
        AppDriver.idle();
    }

    /** The names the share screen lists, in the view nameId of each row. */
    private static List<String> names(GrabShareActivity screen, int nameId) {
        ListView list = screen.findViewById(R.id.grab_share_target_list);
        List<String> names = new ArrayList<>();
        // Reads only the rows the list has laid out as children, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
        return names;
    }

    /** Taps the checkbox of the row showing the name. */
    private static void check(GrabShareActivity screen, String name, int nameId, int checkboxId) {
        ListView list = screen.findViewById(R.id.grab_share_target_list);
        // The row is found by its position among the names, so the name must already be on screen.
        list.getChildAt(names(screen, nameId).indexOf(name)).findViewById(checkboxId).performClick();
    }

    private static void send(GrabShareActivity screen) {
        screen.findViewById(R.id.btn_send).performClick();
        waitForLoad(screen);
    }

    @Test
    public void copyLinkPutsTheGrabsPermalinkOnTheClipboard() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);
        MainActivity main = signInToMain(mina);
        menu(inRow(main, "Kimchi stew", R.id.btn_memo_item_popup), R.id.btn_popup_memo_share);
        GrabShareActivity screen = (GrabShareActivity) AppDriver.follow();
        screen.findViewById(R.id.btn_copy_permalink).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(AppDriver.waitUntil(clipboard::hasPrimaryClip));
        // The permalink is the site's /web/l/ path followed by the grab's encIdx.
        assertEquals("https://www.grabboard.example/web/l/" + stew.encIdx, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.msg_info_permalink_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGrabGoesToTheCheckedFriendsOrToOneGroup() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), hana = user("hana", "Hana Seo");
        // tae follows mina without being followed back, so the friends list must leave tae out.
        user("tae", "Tae Kim").following.add(mina);
        befriend(mina, joon);
        befriend(mina, hana);
        group("Cooks", mina, joon);
        CommunityEndpoints.Group hikers = group("Hikers", mina);
        // Chess lacks mina, so only Cooks and Hikers appear on the groups tab.
        group("Chess", joon);
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);

        MainActivity main = signInToMain(mina);
        menu(inRow(main, "Kimchi stew", R.id.btn_memo_item_popup), R.id.btn_popup_memo_share);
        GrabShareActivity screen = (GrabShareActivity) AppDriver.follow();
        waitForLoad(screen);
        assertEquals(List.of("Joon Lee", "Hana Seo"), names(screen, R.id.friend_item_name));
        // With nothing ticked, send shows the no-friends toast and sends nothing.
        send(screen);
        assertEquals(screen.getString(R.string.msg_info_community_no_friends), ShadowToast.getTextOfLatestToast());
        check(screen, "Joon Lee", R.id.friend_item_name, R.id.friend_item_checkbox);
        send(screen);
        assertEquals(screen.getString(R.string.msg_info_grab_share_done), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Exactly one message, addressed to joon, carrying the grab's title and description.
        CommunityEndpoints.Message sent = community().messages.get(0);
        assertEquals(1, community().messages.size());
        assertEquals(joon, sent.receiver);
        assertEquals(mina, sent.sender);
        assertEquals("Kimchi stew", sent.siteUrlTitle);
        assertEquals("Kimchi stew notes", sent.description);
        // To another app: the title and description, then the permalink.
        inRow(main, "Kimchi stew", R.id.memo_item_share).performClick();
        Intent other = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Kimchi stew\r\nKimchi stew notes\r\n\r\nhttps://www.grabboard.example/web/l/" + stew.encIdx,
                other.getStringExtra(Intent.EXTRA_TEXT));

        // From the detail, to a group: one at a time; a grab gone meanwhile is not sent.
        inRow(main, "Kimchi stew", R.id.memo_item_title).performClick();
        AppDriver.idle();
        GrabDetailActivity detail = (GrabDetailActivity) AppDriver.follow();
        waitForLoad(detail);
        detail.findViewById(R.id.memo_item_send).performClick();
        screen = (GrabShareActivity) AppDriver.follow();
        // The friends tab loads first; the groups tab's load follows it.
        waitForLoad(screen);
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitForLoad(screen);
        assertEquals(List.of("Cooks", "Hikers"), names(screen, R.id.popup_group_item_name));
        check(screen, "Cooks", R.id.popup_group_item_name, R.id.popup_group_item_checkbox);
        check(screen, "Hikers", R.id.popup_group_item_name, R.id.popup_group_item_checkbox);
        // Two ticked groups break the one-group limit, so nothing is sent.
        send(screen);
        assertEquals(screen.getString(R.string.msg_info_grab_share_group_limit), ShadowToast.getTextOfLatestToast());
        // Tapping Cooks again unticks it, which leaves only Hikers.
        check(screen, "Cooks", R.id.popup_group_item_name, R.id.popup_group_item_checkbox);
        // Marks the grab deleted on the server, so this send fails: the screen stays open and the
        // message count stays at 1.
        server.store().area(GrabEndpoints.State.class).deleted.add(stew);
        send(screen);
        assertEquals(screen.getString(R.string.msg_info_grab_share_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals(1, community().messages.size());
        server.store().area(GrabEndpoints.State.class).deleted.remove(stew);
        send(screen);
        assertTrue(screen.isFinishing());
        // A group message has its group set and no receiver.
        assertEquals(hikers, community().messages.get(1).group);
        assertNull(community().messages.get(1).receiver);
        assertEquals("Kimchi stew", community().messages.get(1).siteUrlTitle);
    }

    @Test
    public void contactsAreIndexedByInitialConsonantAndTheCheckedGetTheGrabBySms() throws Exception {
        // Registers the Contacts provider under the contacts authority, so the app's contact
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        User mina = user("mina", "Mina Park");
        grab(folder(mina, "Recipes"), "Kimchi stew", 1);

        MainActivity main = signInToMain(mina);
        menu(inRow(main, "Kimchi stew", R.id.btn_memo_item_popup), R.id.btn_popup_memo_share);
        GrabShareActivity share = (GrabShareActivity) AppDriver.follow();
        waitForLoad(share);
        ((TabLayout) share.findViewById(R.id.tabLayout)).getTabAt(2).select();
        AppDriver.waitUntil(share::isFinishing);
        ContactListActivity screen = (ContactListActivity) AppDriver.follow();
        ExpandableListView list = screen.findViewById(R.id.contact_list);
        // Nothing is read until the user grants the contacts permission the screen asks for.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        grantRequested(screen, Manifest.permission.READ_CONTACTS);
        // While they load, the keyboard can't type a search, which would start a second load over
        // the first one's lists.
        assertNull(((TextView) screen.findViewById(R.id.edit_search_keyword)).onCreateInputConnection(new EditorInfo()));
        waitForLoad(screen);
        // Headings are an initial consonant plus a count: 김하나 under ㄱ, 박민수 under ㅂ, an empty ㄴ,
        // and one contact under the last heading.
        assertTrue(AppDriver.texts(screen).containsAll(List.of("ㄱ (1)", "ㄴ (0)", "ㅂ (1)", "미지정 (1)")));
        screen.findViewById(R.id.btn_share).performClick();
        // With nothing ticked, share shows the no-contact toast.
        assertEquals(screen.getString(R.string.msg_info_community_no_contact), ShadowToast.getTextOfLatestToast());

        // By contact group (none here, so all are ungrouped), searched by initial consonant.
        screen.findViewById(R.id.checkbox_orderby).performClick();
        waitForLoad(screen);
        // Ordered by contact group, every listed contact falls under the one heading: three of the
        // provider's four rows.
        assertTrue(AppDriver.texts(screen).contains("미지정 (3)"));
        // Searching for the initial consonant ㅂ keeps only 박민수.
        search(screen.findViewById(R.id.edit_search_keyword), "ㅂ");
        waitForLoad(screen);
        list.expandGroup(0);
        waitForLoad(screen);
        List<String> texts = AppDriver.texts(screen);
        assertTrue(texts.containsAll(List.of("미지정 (1)", "박민수")));
        assertFalse(texts.contains("김하나"));
        // Child 0 is the expanded group's header, so child 1 is 박민수's row.
        list.getChildAt(1).findViewById(R.id.contact_item_checkbox).performClick();
        screen.findViewById(R.id.btn_share).performClick();
        waitForLoad(screen);
        assertEquals(screen.getString(R.string.msg_info_grab_share_done), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("01099998888", community().messages.get(0).phone);
        // By SMS the text is the title, a blank line, then the description, with no permalink.
        assertEquals("Kimchi stew\r\n\r\nKimchi stew notes", community().messages.get(0).description);
        assertEquals(1, community().messages.size());
    }

    /** The detail of the grab whose row shows the title, opened as a tap on its description does. */
    private static GrabDetailActivity detail(MainActivity main, String title) throws Exception {
        inRow(main, title, R.id.memo_item_description).performClick();
        AppDriver.idle();
        GrabDetailActivity detail = (GrabDetailActivity) AppDriver.follow();
        waitForLoad(detail);
        return detail;
    }

    private static void tap(View view) {
        // Down and up come 50 ms apart at one point, then 500 ms of idling passes before the
        // caller checks the menu.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        AppDriver.idleFor(500);
    }

    /** Two fingers put down on the view and spread apart, as a pinch to zoom in does. */
    private static void pinch(View view) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        long down = SystemClock.uptimeMillis();
        // The second finger's down and up carry pointer index 1 in the action's index bits.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_UP};
        // Half the gap between the fingers, centred on x 300: the fingers sit at 200 and 400, then
        // 150 and 450, then 50 and 550.
        float[] spreads = {100, 100, 150, 250, 250, 250};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 300 - spreads[i];
            at[1].x = 300 + spreads[i];
            at[0].y = at[1].y = 400;
            // The first down and the final up carry one pointer; every event in between carries
            // both.
            int count = i == 0 || i == actions.length - 1 ? 1 : 2;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, actions[i], count, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        AppDriver.idle();
    }

    /** Job 19: the full-screen image, whose menu a tap hides and the next tap shows, and which a pinch zooms. */
    @Test
    public void anImageOpensFullScreenAndATapHidesOrShowsItsMenu() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab photo = grab(folder(mina, "Trips"), "Harbour", 1);
        photo.type = "2";
        photo.imgRaw = "https://img.example/harbour.jpg";

        detail(signInToMain(mina), "Harbour").findViewById(R.id.btn_zoom_image).performClick();
        ImageViewerActivity viewer = (ImageViewerActivity) AppDriver.follow();
        AppDriver.idleFor(100);
        ImageGallery gallery = viewer.findViewById(R.id.image_gallery);
        // The gallery holds only the grab's image, as a MediaItem with its URL.
        assertEquals(1, gallery.getCount());
        assertEquals("https://img.example/harbour.jpg", ((MediaItem) gallery.getItemAtPosition(0)).mImageUrl);
        assertTrue(gallery.getSelectedView().findViewById(R.id.gallery_image_viewer).isShown());
        View menu = viewer.findViewById(R.id.layout_media_menu);
        assertTrue(menu.isShown());
        tap(gallery);
        assertFalse(menu.isShown());
        tap(gallery);
        assertTrue(menu.isShown());
        // A pinch takes the image into its zoom matrix.
        pinch(gallery);
        // After the pinch, the image is drawn through a matrix scale type.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) gallery.getSelectedView()).getScaleType());
        viewer.findViewById(R.id.btn_close).performClick();
        assertTrue(viewer.isFinishing());
    }

    /** Job 19: from the detail, a PDF opens in the PDF viewer, an archive in another app, a document as its preview. */
    @Test
    public void aPdfOpensInTheViewerAnArchiveInAnotherAppADocumentAsItsPreview() throws Exception {
        User mina = user("mina", "Mina Park");
        server.Folder docs = folder(mina, "Docs");
        String[][] files = {{"Guide", "https://files.example/guide.pdf"}, {"Maps", "https://files.example/maps.zip"},
                {"Budget", "https://files.example/budget.xlsx"}};
        // Type 3 grabs with a file URL; each of the three opens in a different way.
        for (String[] file : files) {
            Grab grab = grab(docs, file[0], 1);
            grab.type = "3";
            grab.siteUrl = file[1];
        }

        MainActivity main = signInToMain(mina);
        detail(main, "Guide").findViewById(R.id.memo_item_title).performClick();
        DocumentActivity pdf = (DocumentActivity) AppDriver.follow();
        // The viewer shows the file name and the URL on two lines.
        assertTrue(AppDriver.texts(pdf).contains("guide.pdf\nhttps://files.example/guide.pdf"));

        detail(main, "Maps").findViewById(R.id.memo_item_title).performClick();
        Intent archive = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, archive.getAction());
        assertEquals("https://files.example/maps.zip", archive.getDataString());
        // The archive goes to another app as ACTION_VIEW on its URL, in a new task.
        assertTrue((archive.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        GrabDetailActivity detail = detail(main, "Budget");
        detail.findViewById(R.id.memo_item_title).performClick();
        AppDriver.idle();
        // The document opens in place: nothing is started, and the detail's web view loads the
        // preview URL of the store's grab at index 2.
        assertNull(AppDriver.nextStarted());
        assertEquals(AppNavigator.getGrabPreviewUrl(server.store().grabs.get(2).encIdx),
                shadowOf((WebView) detail.findViewById(R.id.custom_webview)).getLastLoadedUrl());
    }
}
