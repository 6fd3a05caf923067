/*
 * Drives the app's in-app browser under Robolectric. browser() opens it from the More tab's help
 * link, and go() types an address. After either, loaded() plays the page load that the fake
 * WebView never performs itself. The tests check four things: capturing a page as a grab, how
 * script alert and confirm dialogs are answered when dismissed with Back, grabbing a video page,
 * and a grab the server refuses. Each capture is checked against the grabs in the test server's
 * store, landing in the folder trips that CreateTestCase gives the signed-in user.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.Grab;
import server.UploadEndpoints;

public class BrowserTest extends CreateTestCase {

    /**
     * The address the help link is expected to open; the first test compares the WebView's URL
     * with it exactly.
     */
    private static final String HELP = "https://help.appsite.example/index.php/en/about-app/mobile-app/android-app-features";

    /** The in-app browser, opened on the help page of the More tab. */
    private static Activity browser() throws Exception {
        Activity main = main();
        AppDriver.idleFor(200);
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(8).select();
        // After selecting tab index 8, idling runs the looper so the tab's views attach and the
        // help button can be found.
        AppDriver.idle();
        main.findViewById(R.id.more_support_help).performClick();
        // The click only asks the WebView to load; loaded() completes that load so getUrl()
        // reports the help page.
        loaded(main);
        return main;
    }

    /** The page asked for loads, as the browser engine (which Robolectric lacks) would load it. */
    private static void loaded(Activity main) {
        // The shadow records each requested URL without loading it, so the last one is pushed as a
        // history entry by hand; the getUrl() and back-arrow checks read that history.
        ShadowWebView engine = shadowOf((WebView) main.findViewById(R.id.custom_webview));
        engine.pushEntryToHistory(engine.getLastLoadedUrl());
        // Fires the client's page-load callbacks that a real engine would fire, then idles so the
        // app's handlers run.
        engine.performSuccessfulPageLoadClientCallbacks();
        AppDriver.idleFor(100);
    }

    /** Types the address and goes; the page then finishes loading. */
    private static void go(Activity main, String address) {
        EditText url = main.findViewById(R.id.edit_url);
        url.setText(address);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        loaded(main);
    }

    @Test
    public void aPageBrowsedIsCapturedAsAGrabWithItsAddressAndTitle() throws Exception {
        Activity main = browser();
        WebView web = main.findViewById(R.id.custom_webview);
        // The browser layer shows once the help link has opened.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_web_fragment).getVisibility());
        assertEquals(HELP, web.getUrl());
        go(main, "news.example/today");
        assertEquals("http://news.example/today", web.getUrl());
        // The back arrow returns to the help page through the history entry that loaded() pushed.
        main.findViewById(R.id.btn_prev_arrow).performClick();
        assertEquals(HELP, web.getUrl());
        // Loaded again so the capture below runs on the news page.
        go(main, "news.example/today");

        // The page fills its frame as the engine would lay it out there: Robolectric's WebView is a
        // fake that never takes a size of its own.
        View frame = (View) web.getParent();
        // With mLeft and mTop at zero, these two fields alone make getWidth() and getHeight()
        // equal the frame's, with no layout pass.
        ReflectionHelpers.setField(web, "mRight", frame.getWidth());
        ReflectionHelpers.setField(web, "mBottom", frame.getHeight());
        // A second tap while the capture runs captures nothing more.
        main.findViewById(R.id.btn_web_capture).performClick();
        main.findViewById(R.id.btn_web_capture).performClick();
        // The capture first shows the save-picture toast; waitUntil polls the looper until it
        // appears.
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msg_info_save_picture))));
        // The first call runs the one service the capture started, as the platform would; the null
        // from the second shows the second tap started none.
        runNextService();
        assertNull(runNextService());
        // The upload finishes in the background, so the store is polled until its first grab
        // arrives.
        assertTrue(AppDriver.waitUntil(() -> !server.store().grabs.isEmpty()));
        Grab capture = server.store().grabs.get(0);
        assertEquals("http://news.example/today", capture.siteUrl);
        assertEquals(web.getTitle(), capture.title);
        assertEquals(trips, capture.folder);
        assertEquals(0, capture.isOpen);

        // Back hides the browser layer, leaving it INVISIBLE rather than GONE.
        main.findViewById(R.id.btn_back).performClick();
        AppDriver.idle();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_web_fragment).getVisibility());
    }

    @Test
    public void aPageAlertOrConfirmClosedWithBackLetsThePageGoOn() throws Exception {
        Activity main = browser();
        WebView web = main.findViewById(R.id.custom_webview);
        // The page's script asks, as the browser engine (which Robolectric lacks) would pass it on.
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each JsResult's receiver appends its result here, in the order the results complete.
        List<Boolean> answers = new ArrayList<>();
        JsResult alert = new JsResult(result -> answers.add(result.getResult()));
        // The alert is dismissed with Back, so the page's script goes on.
        chrome.onJsAlert(web, HELP, "Saved", alert);
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle();
        JsResult confirm = new JsResult(result -> answers.add(result.getResult()));
        chrome.onJsConfirm(web, HELP, "Leave this page?", confirm);
        ShadowDialog.getLatestDialog().cancel();
        AppDriver.idle();
        // Only the alert's true arrives: the alert dismissed with Back is confirmed, while the
        // dismissed confirm is cancelled, which the shadow reports through wasCancelled().
        assertEquals(List.of(true), answers);
        assertTrue(shadowOf(confirm).wasCancelled());
    }

    @Test
    public void theYouTubeVideoOpenInTheBrowserIsGrabbed() throws Exception {
        // The server's upload area answers this video id with a title and a description, and the
        // grab is expected to carry both.
        server.store().area(UploadEndpoints.State.class).videos.put("dQw4w9WgXcQ", new String[]{"Song", "A song & its video"});
        Activity main = browser();
        // With a watch address open, the capture button grabs the video and ends with its own
        // completed toast, not the save-picture one.
        go(main, "https://m.youtube.com/watch?v=dQw4w9WgXcQ");
        main.findViewById(R.id.btn_web_capture).performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msg_info_grab_youtube_video_completed))));

        Grab video = server.store().grabs.get(0);
        assertEquals("3", video.type);
        assertEquals("Song", video.title);
        assertEquals("A song & its video", video.description);
        assertEquals("https://m.youtube.com/watch?v=dQw4w9WgXcQ", video.siteUrl);
        assertEquals(trips, video.folder);
    }

    @Test
    public void aYouTubeVideoWithoutADescriptionIsGrabbedAndAGrabTheServerRefusesIsTold() throws Exception {
        // A null description from the server is stored as the empty string, as checked below.
        server.store().area(UploadEndpoints.State.class).videos.put("dQw4w9WgXcQ", new String[]{"Song", null});
        Activity main = browser();
        go(main, "https://m.youtube.com/watch?v=dQw4w9WgXcQ");
        main.findViewById(R.id.btn_web_capture).performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msg_info_grab_youtube_video_completed))));
        assertEquals("Song", server.store().grabs.get(0).title);
        assertEquals("", server.store().grabs.get(0).description);

        // Signed out on the server meanwhile: the grab is refused, and the toast says so.
        server.store().sessions.clear();
        main.findViewById(R.id.btn_web_capture).performClick();
        assertTrue(AppDriver.waitUntil(() -> ShadowToast.showedToast(main.getString(R.string.msg_info_request_failed))));
        // The refused grab adds nothing, so the store still holds just the first one.
        assertEquals(1, server.store().grabs.size());
    }
}
