/*
 * Checks the people screen: its list tabs, the follow button on each row, the confirmation before
 * a friendship ends, reuse of rows, and how server failures are reported. Tests seed follow links
 * between server users, sign in as mina, and open the screen from the main screen or from a group
 * title. Rows are read through the CommunityTestCase helpers, and each status button's text is
 * compared against four label strings. Each tested follow change is checked both by the row's
 * label and by the server user's following set.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import server.User;

public class PeopleTest extends CommunityTestCase {

    /**
     * The row's name view is matched as the full name, a newline, then the id in parentheses.
     */
    private static final int NAME = R.id.community_people_item_name;

    private static Button status(ListView list, int position) {
        return row(list, position).findViewById(R.id.btn_change_people_status);
    }

    /** The status label shown on the row at position. */
    private static int label(PeopleActivity people, ListView list, int position) {
        String shown = status(list, position).getText().toString();
        for (int label : new int[]{R.string.label_people_status_none, R.string.label_people_status_following,
                R.string.label_people_status_follower, R.string.label_people_status_friend}) {
            if (people.getString(label).equals(shown)) return label;
        }
        return 0;
    }

    @Test
    public void peopleTabsListEveryoneFriendsFollowingAndFollowersAndTheButtonChangesTheFollowState() throws Exception {
        // mina and joon follow each other, mina follows lee, and kim follows mina. So the friends
        // tab holds joon, following holds joon and lee, followers holds joon and kim, and All
        // lists joon, lee and kim.
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), lee = user("lee", "Lee Seo"),
                kim = user("kim", "Kim Ha");
        mina.following.add(joon);
        joon.following.add(mina);
        mina.following.add(lee);
        kim.following.add(mina);
        signIn(mina);
        MainActivity main = openMain();
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(7).select();
        AppDriver.idle();
        main.findViewById(R.id.btn_search_friend).performClick();
        PeopleActivity people = (PeopleActivity) AppDriver.follow();
        String joonRow = "Joon Lee\n(joon)", leeRow = "Lee Seo\n(lee)", kimRow = "Kim Ha\n(kim)";
        ListView list = list(people, "FRAGMENT_PEOPLE_TAG");
        waitForRows(list, NAME, joonRow, leeRow, kimRow);

        // Friends, following, followers.
        TabLayout tabs = people.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        waitForRows(list, NAME, joonRow);
        tabs.getTabAt(2).select();
        waitForRows(list, NAME, joonRow, leeRow);
        tabs.getTabAt(3).select();
        waitForRows(list, NAME, joonRow, kimRow);

        // On the All tab: unfollowing Lee and following him again, following Kim back.
        tabs.getTabAt(0).select();
        waitForRows(list, NAME, joonRow, leeRow, kimRow);
        // On All the rows come as joon, lee, kim, which is why positions 0, 1 and 2 are used
        // below.
        assertEquals(R.string.label_people_status_following, label(people, list, 1));
        status(list, 1).performClick();
        // Each click is checked on both sides: lee's row must read none and mina must no longer
        // follow lee on the server. The second click restores both.
        assertTrue(until(() -> label(people, list, 1) == R.string.label_people_status_none));
        assertFalse(mina.following.contains(lee));
        status(list, 1).performClick();
        assertTrue(until(() -> label(people, list, 1) == R.string.label_people_status_following));
        assertTrue(mina.following.contains(lee));
        // kim follows mina only, so his row reads follower; following him back turns it into
        // friend.
        assertEquals(R.string.label_people_status_follower, label(people, list, 2));
        status(list, 2).performClick();
        assertTrue(until(() -> label(people, list, 2) == R.string.label_people_status_friend));
        assertTrue(mina.following.contains(kim));

        // Ending a friendship asks first; Cancel keeps it.
        status(list, 0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Gives the cancelled dialog time to act before checking that joon is still followed.
        settle(200);
        assertTrue(mina.following.contains(joon));
        status(list, 0).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, mina stops following joon. joon still follows mina, so the row turns
        // to follower rather than none.
        assertTrue(until(() -> label(people, list, 0) == R.string.label_people_status_follower));
        assertFalse(mina.following.contains(joon));

        // Tapping the row body, not the button, starts ACTION_VIEW on the person's page address,
        // which ends with the id.
        row(list, 0).findViewById(R.id.layout_community_people_item).performClick();
        AppDriver.idle();
        Intent page = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://my.grabboard.example/joon", page.getDataString());

        // The lower-case keyword "kim ha" must still find Kim Ha, so the search does not depend on
        // letter case.
        search(people.findViewById(R.id.edit_search_keyword), "kim ha");
        waitForRows(list, NAME, kimRow);
    }

    @Test
    public void aGroupsTitleListsItsMembers() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        user("lee", "Lee Seo");
        // The group holds joon and mina only, so lee, who exists on the server, must not be
        // listed.
        group("Hikers", 0, joon, mina);
        signIn(mina);
        GroupMessageActivity group = openGroup(openMain(), "Hikers");
        group.findViewById(R.id.group_title).performClick();
        PeopleActivity members = (PeopleActivity) AppDriver.follow();
        waitForRows(list(members, "FRAGMENT_PEOPLE_TAG"), NAME, "Joon Lee\n(joon)", "Mina Park\n(mina)");
        // When it shows a group's members, the screen hides its tab bar.
        assertEquals(View.GONE, members.findViewById(R.id.tabLayout).getVisibility());
    }

    /** The people screen that My page's search button opens. */
    private static PeopleActivity openPeople(MainActivity main) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(7).select();
        AppDriver.idle();
        main.findViewById(R.id.btn_search_friend).performClick();
        return (PeopleActivity) AppDriver.follow();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowReusedForSomeoneWithoutAPhotoShowsNoOtherPersonsPhoto() throws Exception {
        // Only joon has a picture, and kim has none.
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        user("kim", "Kim Ha");
        joon.picture = picture("joon");
        signIn(mina);
        ListView list = list(openPeople(openMain()), "FRAGMENT_PEOPLE_TAG");
        waitForRows(list, NAME, "Joon Lee\n(joon)", "Kim Ha\n(kim)");
        View joonRow = row(list, 0);
        ImageView photo = joonRow.findViewById(R.id.community_people_item_image);
        assertTrue(until(() -> showsPicture(photo)));

        // The list reuses Joon's row for Kim, who has no photo.
        list.getAdapter().getView(1, joonRow, list);
        settle(500);
        assertFalse(showsPicture(photo));
    }

    @Test
    public void aFollowTheServerFailsKeepsTheStatusShownAndSaysSo() throws Exception {
        User mina = user("mina", "Mina Park"), kim = user("kim", "Kim Ha");
        kim.following.add(mina);
        signIn(mina);
        // Every follow request gets status 500 from the test server.
        server.on("/web/social/people/follow.do", (req, res) -> res.status(500));
        PeopleActivity people = openPeople(openMain());
        ListView list = list(people, "FRAGMENT_PEOPLE_TAG");
        waitForRows(list, NAME, "Kim Ha\n(kim)");

        status(list, 0).performClick();
        // Waiting for the button to be enabled again marks the failed request as finished. The
        // label must still read follower, and the failure toast must show.
        assertTrue(until(() -> status(list, 0).isEnabled()));
        assertEquals(R.string.label_people_status_follower, label(people, list, 0));
        assertEquals(people.getString(R.string.msg_info_people_status_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPeopleListThatCantBeLoadedIsToldAndTheNextTabLoads() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        mina.following.add(joon);
        joon.following.add(mina);
        signIn(mina);
        MainActivity main = openMain();
        // failWhile makes people.do fail while the flag is true. The first load shows the
        // loading-failed toast; the flag is then cleared, and the next tab must load normally.
        AtomicBoolean fail = failWhile("/web/social/people.do");
        PeopleActivity people = openPeople(main);
        assertTrue(until(() -> people.getString(R.string.msg_info_loading_failed).equals(ShadowToast.getTextOfLatestToast())));
        fail.set(false);
        ((TabLayout) people.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitForRows(list(people, "FRAGMENT_PEOPLE_TAG"), NAME, "Joon Lee\n(joon)");
    }
}
