/*
 * Checks what a grab's menu and buttons do for a signed-in user, against users, folders and grabs
 * set up on the test server. It covers delete with its confirmation, edit and regrab through
 * GrabEditActivity, reporting, and where links, images and files open. menu() opens a popup and
 * taps one of its buttons, and confirm() answers the delete question. editScreen() and save()
 * drive the edit screen once its grab and folder list have loaded. Refusals come from changing
 * server state mid-test, by clearing sessions or marking a grab deleted; each must show the
 * request-failed toast and leave the screen open.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quaronix.wepware.model.Folder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Grab;
import server.GrabEndpoints;
import server.User;

/** Job 13: what a grab's menu and buttons do, from the list and from the detail. */
public class GrabActionsTest extends GrabTestCase {

    /** Opens the row's or the detail's menu and taps the button of the menu. */
    private static void menu(View menuButton, int buttonId) {
        // The popup is found as the application's latest popup window, so its button must be
        // tapped right after it opens.
        menuButton.performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(buttonId).performClick();
        AppDriver.idle();
    }

    private static void confirm(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Both answers pass this check that the dialog is the delete question; BUTTON_NEGATIVE
        // keeps the grab and BUTTON_POSITIVE deletes it.
        assertEquals("Do you want to delete it?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
    }

    /** The edit screen the app started, once it has the grab and the user's folders. */
    private static GrabEditActivity editScreen(Intent started) throws Exception {
        // The spinner wait matters because save() selects a folder by name among the spinner's
        // items.
        GrabEditActivity edit = AppDriver.launch(started);
        waitForLoad(edit);
        Spinner folders = edit.findViewById(R.id.folder_spinner);
        AppDriver.waitUntil(() -> folders.getCount() > 0);
        return edit;
    }

    private static void save(GrabEditActivity edit, String title, String folder) {
        ((TextView) edit.findViewById(R.id.memo_item_title)).setText(title);
        Spinner folders = edit.findViewById(R.id.folder_spinner);
        // Selects the item whose name matches; if none matches, the selection stays where it was.
        for (int i = 0; i < folders.getCount(); i++) {
            if (((Folder) folders.getItemAtPosition(i)).mName.equals(folder)) folders.setSelection(i);
        }
        AppDriver.idleFor(100);
        edit.findViewById(R.id.btn_save).performClick();
        // A successful save finishes the edit screen, and the tests read the server's state only
        // after that.
        AppDriver.waitUntil(edit::isFinishing);
    }

    @Test
    public void deleteAsksFirstThenTheGrabIsGoneFromTheListAndTheServer() throws Exception {
        User mina = user("mina", "Mina Park");
        server.Folder recipes = folder(mina, "Recipes");
        Grab stew = grab(recipes, "Kimchi stew", 1);
        Grab bap = grab(recipes, "Bibimbap", 1);

        MainActivity main = signInToMain(mina);
        View popup = inRow(main, "Kimchi stew", R.id.btn_memo_item_popup);
        menu(popup, R.id.btn_popup_memo_delete);
        confirm(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling leaves the grab undeleted on the server.
        assertFalse(server.store().area(GrabEndpoints.State.class).deleted.contains(stew));

        menu(popup, R.id.btn_popup_memo_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        // After the delete the list reloads, and the title is gone from every text of the main
        // screen.
        waitForLoad(main);
        assertTrue(server.store().area(GrabEndpoints.State.class).deleted.contains(stew));
        assertFalse(AppDriver.texts(main).contains("Kimchi stew"));

        // The detail's menu deletes too, and the detail closes.
        inRow(main, "Bibimbap", R.id.memo_item_description).performClick();
        AppDriver.idle();
        Activity detail = AppDriver.follow();
        waitForLoad(detail);
        // On the user's own grab the detail hides the subscribe button.
        assertFalse(detail.findViewById(R.id.btn_memo_item_subscribe).isShown());
        menu(detail.findViewById(R.id.btn_memo_item_popup), R.id.btn_popup_memo_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        AppDriver.waitUntil(detail::isFinishing);
        assertTrue(server.store().area(GrabEndpoints.State.class).deleted.contains(bap));
        // Pausing and resuming makes the main screen load again, and it now shows the empty view
        // since both grabs are gone.
        mainController.pause().resume();
        waitForLoad(main);
        assertTrue(main.findViewById(R.id.no_data_view).isShown());
    }

    @Test
    public void aDeleteTheServerRefusesIsToldAndTheDetailStays() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab bap = grab(folder(mina, "Recipes"), "Bibimbap", 1);

        MainActivity main = signInToMain(mina);
        inRow(main, "Bibimbap", R.id.memo_item_description).performClick();
        AppDriver.idle();
        Activity detail = AppDriver.follow();
        waitForLoad(detail);
        // Signed out on the server meanwhile: the delete is refused.
        server.store().sessions.clear();
        menu(detail.findViewById(R.id.btn_memo_item_popup), R.id.btn_popup_memo_delete);
        confirm(AlertDialog.BUTTON_POSITIVE);
        waitForLoad(detail);
        // The refused delete is told by toast; the detail stays open and the grab undeleted.
        assertEquals(detail.getString(R.string.msg_info_request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        assertFalse(server.store().area(GrabEndpoints.State.class).deleted.contains(bap));
    }

    @Test
    public void editSavesTheNewTitleAndTheListShowsIt() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);

        MainActivity main = signInToMain(mina);
        menu(inRow(main, "Kimchi stew", R.id.btn_memo_item_popup), R.id.btn_popup_memo_edit);
        Intent started = AppDriver.nextStarted();
        // Edit passes REQUEST_CODE 11; regrab, below, passes 10.
        assertEquals(11, started.getIntExtra("REQUEST_CODE", 0));
        GrabEditActivity edit = editScreen(started);
        assertEquals("Kimchi stew", ((TextView) edit.findViewById(R.id.memo_item_title)).getText().toString());
        save(edit, "Kimchi stew for two", "Recipes");
        assertEquals("Kimchi stew for two", stew.title);

        // backToMain hands the edit's OK result back to the main screen, which then shows the new
        // title.
        backToMain(started, Activity.RESULT_OK);
        assertTrue(AppDriver.texts(main).contains("Kimchi stew for two"));
    }

    @Test
    public void aSaveTheServerRefusesIsToldAndTheEditScreenStays() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);

        MainActivity main = signInToMain(mina);
        menu(inRow(main, "Kimchi stew", R.id.btn_memo_item_popup), R.id.btn_popup_memo_edit);
        GrabEditActivity edit = editScreen(AppDriver.nextStarted());
        // Deleted meanwhile on another device: the server refuses the save.
        server.store().area(GrabEndpoints.State.class).deleted.add(stew);
        ((TextView) edit.findViewById(R.id.memo_item_title)).setText("Kimchi stew for two");
        edit.findViewById(R.id.btn_save).performClick();
        waitForLoad(edit);
        assertEquals(edit.getString(R.string.msg_info_request_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // The refused save leaves the server's title as it was.
        assertEquals("Kimchi stew", stew.title);
    }

    @Test
    public void anEditWhoseGrabCantBeLoadedClosesWithAMessage() throws Exception {
        User mina = user("mina", "Mina Park");
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);
        signInToMain(mina);
        // The edit screen restored in a new process (nothing cached), and its grab deleted meanwhile.
        AppNavigator.setCurMemoItem(null);
        server.store().area(GrabEndpoints.State.class).deleted.add(stew);
        GrabEditActivity edit = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), GrabEditActivity.class)
                .putExtra("REQUEST_CODE", 11).putExtra("MEMO_IDX", String.valueOf(stew.idx)).putExtra("CONTENT_TYPE", "1"));
        // Without a cached grab the screen loads it from the server, and that load fails for a
        // deleted grab.
        assertTrue(AppDriver.waitUntil(edit::isFinishing));
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.msg_info_loading_failed)));
    }

    @Test
    public void regrabCopiesIntoMyFolderAndTheCountShowsIt() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        server.Folder recipes = folder(mina, "Recipes");
        folder(mina, "Trips to go");
        Grab jeju = grab(folder(joon, "Trips"), "Jeju", 1);

        MainActivity main = signInToMain(mina);
        // Tab 3 is where the other user's grab is reached from its row.
        tab(main, 3);
        inRow(main, "Jeju", R.id.memo_item_regrab).performClick();
        AppDriver.idle();
        Intent started = AppDriver.nextStarted();
        assertEquals(10, started.getIntExtra("REQUEST_CODE", 0));
        save(editScreen(started), "My Jeju", "Trips to go");
        // The copy is the grab added last to the store, owned by the signed-in user, in the folder
        // picked on the edit screen.
        Grab copy = server.store().grabs.get(server.store().grabs.size() - 1);
        assertEquals("My Jeju", copy.title);
        assertEquals(mina, copy.owner);
        assertEquals("Trips to go", copy.folder.name);
        // Each regrab raises the source grab's regrabCount by one: 1 here, and 2 after the
        // detail's regrab below.
        assertEquals(1, jeju.regrabCount);
        backToMain(started, Activity.RESULT_OK);
        assertEquals("1", ((TextView) inRow(main, "Jeju", R.id.memo_item_regrab_cnt)).getText().toString());

        // From the detail, which then shows the grab as the server now has it.
        inRow(main, "Jeju", R.id.memo_item_title).performClick();
        AppDriver.idle();
        GrabDetailActivity detail = (GrabDetailActivity) AppDriver.follow();
        waitForLoad(detail);
        detail.findViewById(R.id.memo_item_regrab).performClick();
        started = AppDriver.nextStarted();
        save(editScreen(started), "Jeju once more", "Recipes");
        // The detail is handed the edit screen's OK result by hand; it reloads so its count reads
        // 2.
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, new Intent());
        waitForLoad(detail);
        assertEquals(2, jeju.regrabCount);
        assertEquals("2", ((TextView) detail.findViewById(R.id.memo_item_regrab_cnt)).getText().toString());
        detail.findViewById(R.id.memo_item_share).performClick();
        // The share tap starts an intent that wraps the share intent as EXTRA_INTENT; its text
        // ends with the short-link path and the grab's encIdx.
        Intent share = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/web/l/" + jeju.encIdx));
    }

    @Test
    public void aReportOfOtherNeedsAReasonAndTheServerKeepsIt() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        Grab jeju = grab(folder(joon, "Trips"), "Jeju", 1);

        MainActivity main = signInToMain(mina);
        tab(main, 3);
        menu(inRow(main, "Jeju", R.id.btn_memo_item_popup), R.id.btn_popup_memo_report);
        ReportActivity report = (ReportActivity) AppDriver.follow();
        report.findViewById(R.id.btn_report).performClick();
        // Reporting with no reason picked is stopped with the empty-reason toast.
        assertEquals(report.getString(R.string.msg_report_empty_reason), ShadowToast.getTextOfLatestToast());
        ListView reasons = report.findViewById(R.id.report_list);
        // The reason at position 1 is kept as code "20", with type "0" and the grab's idx as the
        // target.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        report.findViewById(R.id.btn_report).performClick();
        AppDriver.waitUntil(report::isFinishing);
        GrabEndpoints.Report kept = server.store().area(GrabEndpoints.State.class).reports.get(0);
        assertEquals(String.valueOf(jeju.idx), kept.targetIdx);
        assertEquals("0", kept.type);
        assertEquals("20", kept.code);
        assertEquals(mina, kept.user);
    }

    @Test
    @Config(qualifiers = "w320dp-h400dp")
    public void theReportReasonsKeepTheirOwnTextsWhenTheListScrolls() throws Exception {
        // A 400dp-high screen shows fewer rows than there are reasons, so the list reuses row
        // views as it scrolls.
        ReportActivity report = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)
                .putExtra("TARGET_IDX", "1").putExtra("TYPE", 0));
        String[] reasons = report.getResources().getStringArray(R.array.reportItems);
        ListView list = report.findViewById(R.id.report_list);
        assertTrue(list.getChildCount() < reasons.length);
        // The user scrolls up from the last reason, where the list starts.
        list.scrollListBy(-list.getHeight());
        AppDriver.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(reasons[list.getFirstVisiblePosition() + i], ((TextView) list.getChildAt(i)).getText().toString());
        }
    }

    @Test
    public void linksImagesAndFilesOpenWhereTheirKindBelongs() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        server.Folder trips = folder(joon, "Trips");
        Grab page = grab(trips, "Ferry times", 1);
        // The three grabs differ only in type, site address and image, and these decide where each
        // opens.
        page.type = "8";
        page.siteUrl = "https://ferry.example/times";
        page.imgRaw = "https://ferry.example/boat.jpg";
        Grab zip = grab(trips, "Maps", 1);
        zip.type = "3";
        zip.siteUrl = "https://files.example/maps.zip";
        Grab pdf = grab(trips, "Guide", 1);
        pdf.type = "3";
        pdf.siteUrl = "https://files.example/guide.pdf";

        MainActivity main = signInToMain(mina);
        tab(main, 3);
        WebView web = main.findViewById(R.id.custom_webview);
        inRow(main, "Ferry times", R.id.memo_item_profile_image).performClick();
        AppDriver.idle();
        // The profile image opens the owner's page in the in-app browser, at an address built from
        // the owner's id.
        assertEquals("https://my.grabboard.example/joon", shadowOf(web).getLastLoadedUrl());
        assertTrue(main.findViewById(R.id.layout_web_fragment).isShown());
        // Back closes the browser layer before the next tap.
        main.onBackPressed();
        inRow(main, "Ferry times", R.id.memo_item_title).performClick();
        AppDriver.idle();
        assertEquals("https://ferry.example/times", shadowOf(web).getLastLoadedUrl());
        main.onBackPressed();

        inRow(main, "Ferry times", R.id.btn_zoom_image).performClick();
        Intent viewer = AppDriver.nextStarted();
        // The zoom button starts ImageViewerActivity with the grab's raw image address.
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("https://ferry.example/boat.jpg", viewer.getStringExtra("IMAGE_PATH"));
        inRow(main, "Maps", R.id.memo_item_title).performClick();
        AppDriver.idle();
        Intent archive = AppDriver.nextStarted();
        // The zip opens outside the app through an ACTION_VIEW intent on its address, and so does
        // the pdf below.
        assertEquals(Intent.ACTION_VIEW, archive.getAction());
        assertEquals("https://files.example/maps.zip", archive.getDataString());
        inRow(main, "Guide", R.id.memo_item_title).performClick();
        AppDriver.idle();
        assertEquals("https://files.example/guide.pdf", AppDriver.nextStarted().getDataString());
        // No activity was started beyond the three intents already taken.
        assertNull(AppDriver.nextStarted());
    }
}
