/*
 * Checks the community group screens against users, groups and posts set up on the server before
 * sign-in, so the first load already sees them. The tests cover the group lists on main-screen
 * tabs 5 and 6, a group's message list and its search, and page loading that stops at a short or
 * empty page. They also cover list rows the adapter reuses while a picture or a like answer is
 * still pending, and a group screen rebuilt from saved state. Request counters start after
 * sign-in, so their totals count only the loads under test.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import server.CommunityEndpoints;
import server.User;

public class GroupsTest extends CommunityTestCase {

    @Test
    public void theGroupsTabListsOpenGroupsAndMineAndARowOpensTheGroupsMessages() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        CommunityEndpoints.Group hikers = group("Hikers", 0, joon);
        group("Chess club", 1, mina, joon);
        post(hikers, joon, null, "Trail at dawn");
        post(hikers, joon, null, "Bring water");
        signIn(mina);
        MainActivity main = openMain();

        TabLayout tabs = main.findViewById(R.id.tab_main);
        // Tab 5 shows Hikers, a group that Mina was not added to.
        tabs.getTabAt(5).select();
        ListView groups = list(main, AppConfig.FRAGMENT_GROUP_MESSAGES_TAG);
        waitForRows(groups, R.id.community_group_item_title, "Hikers");
        // Hikers has Joon's two posts and Joon as its only member, and its count line shows both
        // figures.
        assertEquals("Posts: 2, Members: 1, Open", text(row(groups, 0), R.id.community_group_item_cnt));

        // Tab 6 reuses the same list view, which now shows Chess club with no posts and both Mina
        // and Joon as members.
        tabs.getTabAt(6).select();
        waitForRows(groups, R.id.community_group_item_title, "Chess club");
        assertEquals("Posts: 0, Members: 2, Closed", text(row(groups, 0), R.id.community_group_item_cnt));

        GroupMessageActivity messages = openGroup(main, "Hikers");
        ListView list = list(messages, "FRAGMENT_GROUP_MESSAGES_TAG");
        waitForRows(list, R.id.community_message_item_description, "Bring water", "Trail at dawn");

        // The lowercase keyword still finds "Bring water", so the search ignores case, and the
        // other message drops out of the list.
        search(messages.findViewById(R.id.edit_search_keyword), "bring water");
        waitForRows(list, R.id.community_message_item_description, "Bring water");
    }

    @Test
    public void aGroupsMessagesPageInAsTheListScrollsAndStopAtTheLastPage() throws Exception {
        User mina = user("mina", "Mina Park");
        CommunityEndpoints.Group group = group("Hikers", 0, mina);
        for (int i = 1; i <= 20; i++) post(group, mina, null, "Message " + i);
        signIn(mina);
        AtomicInteger requests = countRequests("/web/social/groups/messages.do");
        GroupMessageActivity messages = openGroup(openMain(), "Hikers");
        ListView list = list(messages, "FRAGMENT_GROUP_MESSAGES_TAG");
        assertTrue(until(() -> list.getCount() > 1));
        // Reaching the last row asks for the next page. With 20 messages the count ends at 21, one
        // row more than there are messages.
        row(list, list.getCount() - 1);
        assertTrue(until(() -> list.getCount() == 21));
        // The list is newest first: Message 20 is at position 0 and Message 1 at position 19.
        assertEquals("Message 20", text(row(list, 0), R.id.community_message_item_description));
        assertEquals("Message 1", text(row(list, 19), R.id.community_message_item_description));

        // Page 3 comes back empty: the list asks for no more, however often it is scrolled.
        row(list, 20);
        settle(1000);
        // The counter started before the group opened, so the 3 requests are pages 1, 2 and the
        // empty page 3. Twenty messages in two full pages means pages of 10.
        assertEquals(3, requests.get());
    }

    @Test
    public void theGroupListStopsPagingAfterAShortPage() throws Exception {
        User mina = user("mina", "Mina Park");
        for (int i = 1; i <= 30; i++) group("Group " + i, 0, mina);
        signIn(mina);
        AtomicInteger requests = countRequests("/web/social/groups.do");
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(5).select();
        ListView groups = list(main, AppConfig.FRAGMENT_GROUP_MESSAGES_TAG);
        assertTrue(until(() -> groups.getCount() > 1));
        row(groups, groups.getCount() - 1);
        // Thirty groups arrive as 20 and then 10, and the count stops one above the number of
        // groups.
        assertTrue(until(() -> groups.getCount() == 31));

        // Page 2 held 10 of its 20 rows, so it was the last: the list asks for no page 3.
        row(groups, 30);
        settle(1000);
        // The counter started before main opened, so these two requests are every groups load
        // made, even after the last row was reached again.
        assertEquals(2, requests.get());
    }

    /**
     * Runs with native graphics, so a loaded picture is decoded and drawn into the image view.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowReusedForAGroupWithoutAPictureShowsNoOtherGroupsPicture() throws Exception {
        User mina = user("mina", "Mina Park");
        group("Hikers", 0, mina).icon = picture("hikers");
        group("Chess club", 0, mina);
        signIn(mina);
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(5).select();
        ListView groups = list(main, AppConfig.FRAGMENT_GROUP_MESSAGES_TAG);
        waitForRows(groups, R.id.community_group_item_title, "Hikers", "Chess club");
        View hikers = row(groups, 0);
        ImageView image = hikers.findViewById(R.id.community_group_item_image);
        // Waits until row 0 shows the Hikers picture, so the view holds a picture that the reuse
        // has to clear.
        assertTrue(until(() -> showsPicture(image)));

        // The list reuses the Hikers row for the Chess club, which has no picture.
        groups.getAdapter().getView(1, hikers, groups);
        // Gives any picture load still running for the old row time to finish before the check.
        settle(500);
        assertFalse(showsPicture(image));
    }

    @Test
    public void aLikeAnsweredAfterItsRowWasReusedForAnotherMessageLeavesThatRowAlone() throws Exception {
        User mina = user("mina", "Mina Park");
        CommunityEndpoints.Group group = group("Hikers", 0, mina);
        for (int i = 1; i <= 3; i++) post(group, mina, null, "Message " + i);
        signIn(mina);
        CountDownLatch answer = new CountDownLatch(1);
        // The like request is held until the latch opens, so its answer is still pending while the
        // row is reused.
        holdRequests("/web/like/groupmessage/modify", answer);
        GroupMessageActivity messages = openGroup(openMain(), "Hikers");
        ListView list = list(messages, "FRAGMENT_GROUP_MESSAGES_TAG");
        waitForRows(list, R.id.community_message_item_description, "Message 3", "Message 2", "Message 1");

        View row = row(list, 0);
        row.findViewById(R.id.memo_item_like).performClick();
        // Before the server answers, the list reuses the row for Message 1.
        list.getAdapter().getView(2, row, list);
        answer.countDown();
        // Index 2 on the server is Message 3, the third post, shown in row 0. Mina's like arriving
        // there shows that the held answer has come back.
        assertTrue(until(() -> community().messages.get(2).likes.contains(mina)));
        settle(500);
        // The reused row keeps Message 1's text, a zero like count and an unselected button, not
        // the like meant for Message 3.
        assertEquals("Message 1", text(row, R.id.community_message_item_description));
        assertEquals("0", text(row, R.id.memo_item_like_cnt));
        assertFalse(row.findViewById(R.id.memo_item_like).isSelected());
    }

    @Test
    public void aRecreatedGroupScreenShowsItsMessagesOnce() throws Exception {
        User mina = user("mina", "Mina Park");
        post(group("Hikers", 0, mina), mina, null, "Trail at dawn");
        signIn(mina);
        GroupMessageActivity opened = openGroup(openMain(), "Hikers");
        // A second controller built from the same intent gives the test a screen whose lifecycle
        // it can drive itself.
        ActivityController<GroupMessageActivity> screen = Robolectric.buildActivity(GroupMessageActivity.class, opened.getIntent()).setup();
        // As after a rotation: the screen is built again from its saved state.
        screen.recreate();
        waitFor(screen.get(), "Trail at dawn");
        // Exactly one fragment has this tag, so the restored screen did not add a second message
        // fragment on top of the saved one.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> "FRAGMENT_GROUP_MESSAGES_TAG".equals(fragment.getTag())).count());
    }
}
