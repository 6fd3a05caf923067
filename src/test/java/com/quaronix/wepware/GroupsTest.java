package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;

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
        tabs.getTabAt(5).select();
        waitFor(main, "Hikers");
        assertTrue(shows(main, "Posts: 2, Members: 1, Open"));
        assertFalse(shows(main, "Chess club"));

        tabs.getTabAt(6).select();
        waitFor(main, "Chess club");
        assertTrue(shows(main, "Posts: 0, Members: 2, Closed"));
        assertFalse(shows(main, "Hikers"));

        GroupMessageActivity messages = openGroup(main, 0);
        waitFor(messages, "Trail at dawn");
        assertTrue(shows(messages, "Bring water"));

        search(messages.findViewById(R.id.edit_search_keyword), "bring water");
        assertTrue(until(() -> !shows(messages, "Trail at dawn")));
        assertTrue(shows(messages, "Bring water"));
    }

    @Test
    public void aGroupsMessagesPageInAsTheListScrollsAndStopAtTheLastPage() throws Exception {
        User mina = user("mina", "Mina Park");
        CommunityEndpoints.Group group = group("Hikers", 0, mina);
        for (int i = 1; i <= 20; i++) post(group, mina, null, "Message " + i);
        signIn(mina);
        AtomicInteger requests = countRequests("/web/social/groups/messages.do");
        GroupMessageActivity messages = openGroup(openMain(), 0);
        ListView list = list(messages, "FRAGMENT_GROUP_MESSAGES_TAG");
        assertTrue(until(() -> list.getCount() > 1));
        row(list, list.getCount() - 1);
        assertTrue(until(() -> list.getCount() == 21));
        assertEquals("Message 20", text(row(list, 0), R.id.community_message_item_description));
        assertEquals("Message 1", text(row(list, 19), R.id.community_message_item_description));

        // Page 3 comes back empty: the list asks for no more, however often it is scrolled.
        row(list, 20);
        settle(1000);
        assertEquals(3, requests.get());
    }
}
