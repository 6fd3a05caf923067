/*
 * Covers the detail screen of a group message, the regrab screen that copies a message into one of
 * the user's folders, and the popup menu on each row of the group message list. openHikers builds
 * the shared fixture and signs Mina in, keeping Mina, Joon and Joon's message in fields that the
 * tests later compare with server state. The other helpers open the detail screen, pick a folder
 * on the regrab screen, or return a button from a row's popup menu. Server failures are forced
 * with a 500 handler on one route, and the tests then check that the user's input is kept and
 * nothing was stored.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.CommunityEndpoints;
import server.Folder;
import server.Grab;
import server.Reply;
import server.User;

public class MessageDetailTest extends CommunityTestCase {

    /**
     * Filled in by openHikers. Both trips() and the assertions read these fields, so openHikers
     * has to run first.
     */
    private User mina, joon;
    private CommunityEndpoints.Message trail;

    /** Mina, signed in, in Joon's open group Hikers with his message and his reply to it. */
    private ListView openHikers() throws Exception {
        mina = user("mina", "Mina Park");
        joon = user("joon", "Joon Lee");
        // Both users are members, and Joon's message is someone else's message from Mina's point
        // of view.
        CommunityEndpoints.Group hikers = group("Hikers", 0, joon, mina);
        trail = post(hikers, joon, null, "Trail at dawn");
        Reply reply = new Reply();
        reply.user = joon;
        reply.description = "See you there";
        // The reply is stored on the server and linked to the message, giving the detail screen
        // one reply to wait for.
        trail.replies.add(server.store().add(reply));
        // Posted last, Mina's own message is the newest and takes row 0, which moves Joon's
        // message to row 1.
        post(hikers, mina, null, "Mine to delete");
        signIn(mina);
        GroupMessageActivity messages = openGroup(openMain(), "Hikers");
        ListView list = list(messages, "FRAGMENT_GROUP_MESSAGES_TAG");
        // Three rows: the two messages and one more list row.
        assertTrue(until(() -> list.getCount() == 3));
        return list;
    }

    private MessageDetailActivity openTrail(ListView list) throws Exception {
        // Row 1 is Trail at dawn, and tapping its text starts the detail screen.
        row(list, 1).findViewById(R.id.community_message_item_description).performClick();
        AppDriver.idle();
        // The detail activity is the one the click started. Seeing Joon's reply shows that its
        // replies have loaded.
        MessageDetailActivity detail = (MessageDetailActivity) AppDriver.follow();
        waitFor(detail, "See you there");
        return detail;
    }

    private static View popupButton(ListView list, int position, int button) {
        row(list, position).findViewById(R.id.btn_memo_item_popup).performClick();
        // Takes the most recent popup the app showed, which is the one this tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView().findViewById(button);
    }

    @Test
    public void aMessagesDetailTakesAReplyDeletesOwnRepliesAndTogglesTheLike() throws Exception {
        MessageDetailActivity detail = openTrail(openHikers());
        assertTrue(shows(detail, "Trail at dawn"));

        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        // Posting an empty input is refused with a toast.
        assertEquals(detail.getString(R.string.msg_info_invalid_reply), ShadowToast.getTextOfLatestToast());
        EditText input = detail.findViewById(R.id.edit_memo_reply);
        input.setText("Count me in");
        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        waitFor(detail, "Count me in");
        // The new reply is index 1 because Joon's reply is index 0. The server copy shows that the
        // text and Mina as author were sent.
        assertEquals("Count me in", trail.replies.get(1).description);
        assertEquals(mina, trail.replies.get(1).user);
        // The reply count shown in the message header has gone up to 2.
        assertEquals("2", text(detail.findViewById(R.id.layout_memo_item_detail), R.id.memo_item_reply_cnt));

        // Only her own reply has a delete button.
        ListView replies = detail.findViewById(R.id.reply_list);
        assertEquals(View.GONE, replies.getChildAt(0).findViewById(R.id.memo_reply_item_delete).getVisibility());
        replies.getChildAt(1).findViewById(R.id.memo_reply_item_delete).performClick();
        assertTrue(until(() -> !shows(detail, "Count me in")));
        // The server is back to Joon's reply alone.
        assertEquals(1, trail.replies.size());

        View like = detail.findViewById(R.id.memo_item_like), item = detail.findViewById(R.id.layout_memo_item_detail);
        // Each tap toggles the like. The first tap raises the count to 1 and selects the button,
        // and the second tap returns both to their earlier state.
        like.performClick();
        assertTrue(until(() -> text(item, R.id.memo_item_like_cnt).equals("1")));
        assertTrue(like.isSelected());
        assertTrue(trail.likes.contains(mina));
        like.performClick();
        assertTrue(until(() -> text(item, R.id.memo_item_like_cnt).equals("0")));
        assertFalse(like.isSelected());
        assertTrue(trail.likes.isEmpty());
    }

    @Test
    public void aMessageLikedInTheListOpensWithItsLikeShown() throws Exception {
        ListView list = openHikers();
        row(list, 1).findViewById(R.id.memo_item_like).performClick();
        assertTrue(until(() -> "1".equals(text(row(list, 1), R.id.memo_item_like_cnt))));
        assertTrue(trail.likes.contains(mina));
        // A like made in the list reached the server, and the detail screen opened afterwards
        // shows the button selected.
        assertTrue(openTrail(list).findViewById(R.id.memo_item_like).isSelected());
    }

    @Test
    public void aReplyTheServerDoesNotTakeStaysInTheInput() throws Exception {
        MessageDetailActivity detail = openTrail(openHikers());
        // From here on, every reply post fails with status 500.
        server.on("/web/reply/groupmessage.do", (req, res) -> res.status(500));
        EditText input = detail.findViewById(R.id.edit_memo_reply);
        input.setText("Count me in");
        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        assertTrue(until(() -> detail.getString(R.string.msg_info_request_failed).equals(ShadowToast.getTextOfLatestToast())));
        // The text stays in the input for another try, and the server still holds only Joon's
        // reply.
        assertEquals("Count me in", input.getText().toString());
        assertEquals(1, trail.replies.size());
    }

    /** Mina's folder Trips, in her folder group Travel. */
    private Folder trips() {
        // Only owner, name and parent name are set. Mina's folder list on the regrab screen is
        // expected to include this folder.
        Folder trips = new Folder();
        trips.owner = mina;
        trips.name = "Trips";
        trips.parentName = "Travel";
        return server.store().add(trips);
    }

    /** The regrab screen with Trips chosen once its folders and the message have loaded; its description field. */
    private static EditText intoTrips(MessageRegrabActivity regrab) throws Exception {
        Spinner folders = regrab.findViewById(R.id.folder_spinner);
        // Waits for two entries once the folders load, then picks entry 1, which is Trips.
        assertTrue(until(() -> folders.getCount() == 2));
        folders.setSelection(1);
        // Lets the selection's listener run before the description is read.
        settle(100);
        EditText description = regrab.findViewById(R.id.memo_item_description);
        // The description starts as the message's own text, which shows that the message has also
        // loaded.
        assertTrue(until(() -> description.getText().toString().equals("Trail at dawn")));
        return description;
    }

    @Test
    public void aRegrabKeepsTheMessageInTheChosenFolder() throws Exception {
        ListView list = openHikers();
        Folder trips = trips();
        MessageDetailActivity detail = openTrail(list);

        detail.findViewById(R.id.memo_item_regrab).performClick();
        MessageRegrabActivity regrab = (MessageRegrabActivity) AppDriver.follow();
        EditText description = intoTrips(regrab);
        // A description of only a space is refused with the invalid-title toast.
        description.setText(" ");
        regrab.findViewById(R.id.btn_save).performClick();
        assertEquals(regrab.getString(R.string.msg_info_invalid_title), ShadowToast.getTextOfLatestToast());
        description.setText("Dawn hike");
        regrab.findViewById(R.id.btn_save).performClick();
        assertTrue(until(regrab::isFinishing));

        // The regrab is the store's first grab: it is in Trips, owned by Mina, carries her edited
        // text, and the source message counts one regrab.
        Grab grab = server.store().grabs.get(0);
        assertEquals(trips, grab.folder);
        assertEquals(mina, grab.owner);
        assertEquals("Dawn hike", grab.description);
        assertEquals(1, trail.regrabCount);
    }

    @Test
    public void aRegrabTheServerDoesNotTakeKeepsTheEditsAndOneOfAGoneMessageCloses() throws Exception {
        ListView list = openHikers();
        trips();
        openTrail(list).findViewById(R.id.memo_item_regrab).performClick();
        // The started intent is kept so that the same screen can be launched again later from the
        // intent alone.
        Intent started = AppDriver.nextStarted();
        MessageRegrabActivity regrab = AppDriver.launch(started);
        EditText description = intoTrips(regrab);
        description.setText("Dawn hike");
        // Only the clone request fails here; the folders and the message have already loaded.
        server.on("/web/regrab/clone_message", (req, res) -> res.status(500));
        regrab.findViewById(R.id.btn_save).performClick();
        assertTrue(until(() -> regrab.getString(R.string.msg_info_request_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(regrab.isFinishing());
        assertEquals("Dawn hike", description.getText().toString());
        // The screen stays open with the edits kept, and no grab was stored.
        assertTrue(server.store().grabs.isEmpty());

        // The screen restored after the app's process ended (no message held), once Joon has
        // deleted the message.
        AppNavigator.setCurMessageItem(null);
        trail.deletedBySender = true;
        // Launched again from the kept intent with no message held, the screen finds the message
        // deleted, shows the loading-failed toast and finishes.
        MessageRegrabActivity restored = AppDriver.launch(started);
        assertTrue(until(restored::isFinishing));
        assertTrue(ShadowToast.showedToast(restored.getString(R.string.msg_info_loading_failed)));
    }

    @Test
    public void theMenuDeletesOwnMessagesAfterTheConfirmSharesAndReportsOthers() throws Exception {
        ListView list = openHikers();

        // Row 0 is Mina's own message. The delete happens only after the confirm dialog's positive
        // button is pressed.
        popupButton(list, 0, R.id.btn_popup_message_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> list.getCount() == 2));
        // The list drops to two rows, and server message 1, Mine to delete, is flagged as deleted
        // by its sender.
        assertTrue(community().messages.get(1).deletedBySender);

        // Row 0 is now Joon's message, and its delete button is hidden.
        assertEquals(View.GONE, popupButton(list, 0, R.id.btn_popup_message_delete).getVisibility());
        // Another app takes shared text.
        ComponentName sharer = new ComponentName("org.example.sharer", "org.example.sharer.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        // Registering an activity for plain-text ACTION_SEND gives the package manager a share
        // target it can resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, filter);
        popupButton(list, 0, R.id.btn_popup_message_share).performClick();
        Intent share = AppDriver.nextStarted();
        // The share goes out as a chooser that wraps a send intent whose text includes the
        // message.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Trail at dawn"));

        popupButton(list, 0, R.id.btn_popup_message_report).performClick();
        Intent report = AppDriver.nextStarted();
        // Report opens ReportActivity with the message's idx as a string extra and TYPE set to 1,
        // and the message is not deleted.
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(trail.idx), report.getStringExtra("TARGET_IDX"));
        assertEquals(1, report.getIntExtra("TYPE", 0));
        assertFalse(trail.deletedBySender);
    }
}
