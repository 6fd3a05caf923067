/*
 * Covers direct messages and the send screen: the inbox on My page, the history with one person,
 * and sending to a group, to friends or to phone contacts. Each test creates users, follow links,
 * groups and messages before sign-in, then drives the screens through the helpers below. These
 * helpers press a popup button on a row, open the send screen from the Hikers group, or type a
 * text and send it. Results are checked both on screen and in the server's message list, whose
 * indexes follow the order the messages were posted. A nested read-only provider answers contact
 * queries with four fixed rows.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import server.CommunityEndpoints;
import server.User;

public class MessagesTest extends CommunityTestCase {

    /** The phone's contacts: two mobile numbers, one of them twice, and a landline. */
    public static class Contacts extends ReadOnlyProvider {
        /**
         * Ignores the projection, selection and order and returns the same four rows on every
         * call, all typed mobile. The first two rows share one number, once written with dashes
         * and once without.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.TYPE, Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "1", "010-1234-5678", "Hana Kim"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "2", "01012345678", "Hana at work"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "3", "02-555-0100", "Office"});
            cursor.addRow(new Object[]{Phone.TYPE_MOBILE, "4", "+821099998888", "Seo Yun"});
            return cursor;
        }
    }

    /**
     * Opens a row's popup menu and presses one button in the most recent popup the app showed.
     */
    private static void popup(ListView list, int position, int button) {
        row(list, position).findViewById(R.id.btn_memo_item_popup).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
    }

    /** The send screen that the Hikers group's write button opens, with the groups listed. */
    private MessageSendActivity writeInHikers() throws Exception {
        // Opens main, then the Hikers group, then its write button. The send screen has finished
        // loading once Hikers appears.
        openGroup(openMain(), "Hikers").findViewById(R.id.btn_message_send).performClick();
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        waitFor(screen, "Hikers");
        return screen;
    }

    /**
     * Sets the text and presses send in one step, with no wait for the result.
     */
    private static void send(MessageSendActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.edit_new_message)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void theInboxOpensTheHistoryWithOnePersonWhereOwnMessagesDeleteAndTheSendButtonWritesToThem() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), lee = user("lee", "Lee Seo");
        mina.following.add(joon);
        joon.following.add(mina);
        post(null, joon, mina, "Hello Mina");
        CommunityEndpoints.Message sent = post(null, mina, joon, "Hi Joon");
        // Nine messages from Lee plus Joon's message make ten inbox rows.
        for (int i = 1; i <= 9; i++) post(null, lee, mina, "From Lee " + i);
        signIn(mina);
        // The counter starts after sign-in, so it counts only loads on the inbox route.
        AtomicInteger requests = countRequests("/web/social/messages.do");
        MainActivity main = openMain();

        // The inbox on My page: what others sent her, newest first, all on one page.
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(7).select();
        ListView inbox = main.getSupportFragmentManager().findFragmentByTag(AppConfig.FRAGMENT_MY_PAGE_TAG).getChildFragmentManager()
                .findFragmentByTag("FRAGMENT_USER_MESSAGES_TAG").getView().findViewById(R.id.community_list);
        waitForRows(inbox, R.id.community_user_message_item_description, "From Lee 9", "From Lee 8", "From Lee 7",
                "From Lee 6", "From Lee 5", "From Lee 4", "From Lee 3", "From Lee 2", "From Lee 1", "Hello Mina");
        settle(500);
        // After settling there is still just one request, because all ten rows came on the first
        // page.
        assertEquals(1, requests.get());
        // Row 9 is Hello Mina, the oldest message. Clicking it opens the history with Joon, which
        // holds messages in both directions.
        inbox.performItemClick(row(inbox, 9), 9, 9);
        UserMessageActivity history = (UserMessageActivity) AppDriver.follow();
        ListView messages = list(history, "FRAGMENT_USER_MESSAGES_TAG");
        waitForRows(messages, R.id.community_message_item_description, "Hi Joon", "Hello Mina");

        popup(messages, 0, R.id.btn_popup_message_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete removes Hi Joon from the list. Only the sender flag is set, not
        // the receiver flag.
        waitForRows(messages, R.id.community_message_item_description, "Hello Mina");
        assertTrue(sent.deletedBySender);
        assertFalse(sent.deletedByReceiver);

        history.findViewById(R.id.btn_message_send).performClick();
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        // The send screen opened from the history names Joon as its target.
        waitFor(screen, "Joon Lee");
        send(screen, "See you soon");
        assertTrue(until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The new message is index 11, because eleven messages were posted before it, at indexes 0
        // to 10.
        CommunityEndpoints.Message reply = community().messages.get(11);
        assertEquals("See you soon", reply.description);
        assertEquals(joon, reply.receiver);
    }

    @Test
    public void theWriteButtonSendsToOneCheckedGroupOnlyAndNeverAnEmptyText() throws Exception {
        User mina = user("mina", "Mina Park");
        CommunityEndpoints.Group hikers = group("Hikers", 0, mina);
        group("Hiking gear", 0, mina);
        signIn(mina);
        GroupMessageActivity group = openGroup(openMain(), "Hikers");
        // The empty group shows the no-messages text, so its screen has loaded before the write
        // button is pressed.
        waitFor(group, group.getString(R.string.msg_info_community_no_messages));
        group.findViewById(R.id.btn_message_send).performClick();
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        ListView targets = screen.findViewById(R.id.message_send_target_list);
        // the search box shows the group's name at once; a search typed while the list loads is ignored
        waitForRows(targets, R.id.popup_group_item_name, "Hikers");
        // The keyword hik also matches Hiking gear, which appears once the search runs.
        search(screen.findViewById(R.id.edit_search_keyword), "hik");
        waitFor(screen, "Hiking gear");

        // A text of only spaces counts as empty and gets the empty-message toast.
        send(screen, "  ");
        assertEquals(screen.getString(R.string.msg_info_new_message_empty), ShadowToast.getTextOfLatestToast());
        // Checking row 1 too leaves two groups checked. The send is then refused with the limit
        // toast, and nothing reaches the server.
        row(targets, 1).findViewById(R.id.popup_group_item_checkbox).performClick();
        send(screen, "Trail at dawn");
        assertEquals(screen.getString(R.string.msg_info_group_message_send_limit), ShadowToast.getTextOfLatestToast());
        assertTrue(community().messages.isEmpty());

        // After row 1 is unchecked the message goes to Hikers, so the Hikers row was checked from
        // the start.
        row(targets, 1).findViewById(R.id.popup_group_item_checkbox).performClick();
        send(screen, "Trail at dawn");
        assertTrue(until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(hikers, community().messages.get(0).group);
        assertEquals("Trail at dawn", community().messages.get(0).description);
    }

    @Test
    public void aSendTheServerDoesNotTakeKeepsTheScreenAndTheText() throws Exception {
        User mina = user("mina", "Mina Park");
        group("Hikers", 0, mina);
        signIn(mina);
        GroupMessageActivity group = openGroup(openMain(), "Hikers");
        waitFor(group, group.getString(R.string.msg_info_community_no_messages));
        group.findViewById(R.id.btn_message_send).performClick();
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        waitFor(screen, "Hikers");

        // Group sends go to this route, and failing it with status 500 shows the request-failed
        // toast.
        server.on("/web/social/groups/messages.do", (req, res) -> res.status(500));
        send(screen, "Trail at dawn");
        assertTrue(until(() -> screen.getString(R.string.msg_info_request_failed).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
        // The screen stays open with the text kept, and no message was stored.
        assertEquals("Trail at dawn", ((EditText) screen.findViewById(R.id.edit_new_message)).getText().toString());
        assertTrue(community().messages.isEmpty());
    }

    @Test
    public void openedForOpenGroupsTheSendScreenListsThemWithOneRequest() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        group("Hikers", 0, joon);
        group("Cooks", 1, mina);
        signIn(mina);
        MainActivity main = openMain();
        // The counter starts after main has loaded, so only the send screen's loads are counted.
        AtomicInteger requests = countRequests("/web/social/groups.do");
        AppNavigator.goToMessageSend(main, "opengroups", null, null);
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        waitFor(screen, "Hikers");
        settle(500);
        // Opened with opengroups, the screen lists Hikers but not Cooks, and makes a single groups
        // request.
        assertFalse(shows(screen, "Cooks"));
        assertEquals(1, requests.get());
    }

    @Test
    public void theFriendsTabStopsPagingAfterAShortPage() throws Exception {
        User mina = user("mina", "Mina Park");
        for (int i = 1; i <= 30; i++) {
            User friend = user("friend" + i, "Friend " + i);
            friend.following.add(mina);
            mina.following.add(friend);
        }
        group("Hikers", 0, mina);
        signIn(mina);
        MessageSendActivity screen = writeInHikers();
        // The counter starts after the send screen has loaded its group list, so only the friends
        // tab's loads are counted.
        AtomicInteger requests = countRequests("/web/social/people.do");
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ListView friends = screen.findViewById(R.id.message_send_target_list);
        assertTrue(until(() -> friends.getCount() > 1));
        row(friends, friends.getCount() - 1);
        // Thirty friends come in pages of 20 and then 10, and the count ends one above the number
        // of friends.
        assertTrue(until(() -> friends.getCount() == 31));

        // Page 2 held 10 of its 20 friends, so it was the last: the list asks for no page 3.
        row(friends, 30);
        settle(1000);
        // Two requests were made in total, even after the last row was reached again.
        assertEquals(2, requests.get());
    }

    @Test
    public void theContactsTabSendsToTheCheckedMobileNumbers() throws Exception {
        // Registers the Contacts provider under the contacts authority, so the app's contact
        // queries get its four rows.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        User mina = user("mina", "Mina Park");
        group("Hikers", 0, mina);
        signIn(mina);
        openGroup(openMain(), "Hikers").findViewById(R.id.btn_message_send).performClick();
        MessageSendActivity screen = (MessageSendActivity) AppDriver.follow();
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Grants the read-contacts permission that the tab requested.
        grantRequested(screen, Manifest.permission.READ_CONTACTS);
        send(screen, "Join us");
        // Sending with no number checked gives the no-contact toast.
        assertEquals(screen.getString(R.string.msg_info_community_no_contact), ShadowToast.getTextOfLatestToast());

        ExpandableListView contacts = screen.findViewById(R.id.message_send_contact_list);
        // Waits for 15 groups, where group 14 holds two numbers.
        assertTrue(until(() -> contacts.getExpandableListAdapter().getGroupCount() == 15));
        assertEquals(2, contacts.getExpandableListAdapter().getChildrenCount(14));
        // With groups 0 to 13 collapsed and group 14 expanded, its two children sit at flat
        // positions 15 and 16.
        contacts.expandGroup(14);
        settle(100);
        row(contacts, 15).findViewById(R.id.contact_item_checkbox).performClick();
        row(contacts, 16).findViewById(R.id.contact_item_checkbox).performClick();
        send(screen, "Join us");
        assertTrue(until(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(2, community().messages.size());
        // One message goes to each checked number. The numbers sent are 01012345678 and
        // +821099998888, so the dashed form of the first number was not sent and 02-555-0100 is
        // not among them.
        assertEquals(new HashSet<>(Arrays.asList("01012345678", "+821099998888")),
                new HashSet<>(Arrays.asList(community().messages.get(0).phone, community().messages.get(1).phone)));
        assertEquals("Join us", community().messages.get(1).description);
    }

    @Test
    public void aFriendListThatCantBeLoadedIsToldAndASearchLoadsItAgain() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        joon.following.add(mina);
        mina.following.add(joon);
        group("Hikers", 0, mina);
        signIn(mina);
        MessageSendActivity screen = writeInHikers();
        // Friend loads fail for as long as the returned flag stays true.
        AtomicBoolean fail = failWhile("/web/social/people.do");
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The failed load is reported with the loading-failed toast.
        assertTrue(until(() -> screen.getString(R.string.msg_info_loading_failed).equals(ShadowToast.getTextOfLatestToast())));
        fail.set(false);
        // With failures stopped, an empty search loads the friend list again and Joon appears.
        search(screen.findViewById(R.id.edit_search_keyword), "");
        waitFor(screen, "Joon Lee");
    }
}
