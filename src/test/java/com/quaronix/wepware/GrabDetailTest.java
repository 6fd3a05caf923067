/*
 * Robolectric tests that open a grab's detail screen and act on its reply box, reply delete
 * button, like button and subscribe button, checking both the screen and the server-side objects
 * each action changes. Most tests start from openJeju, which seeds the server store, signs mina in
 * and opens the detail from a list row. The fields keep the seeded objects so assertions can read
 * replies, likes and subscribers after each tap. The server is made to refuse an action by adding
 * the grab to the endpoints' deleted set. Each click is followed by waitForLoad before anything is
 * asserted.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import server.Folder;
import server.GrabEndpoints;
import server.Grab;
import server.Reply;
import server.User;

/** Job 12: a grab's detail screen, opened from the list, with its replies, like and subscription. */
public class GrabDetailTest extends GrabTestCase {

    /**
     * Set by openJeju and null before it runs; the test that seeds its own grab declares a local
     * mina instead.
     */
    private User mina, joon;
    private Folder trips;
    private Grab jeju;

    /** Joon's open grab Jeju, with a reply of his; mina signed in opens it from the Explore tab. */
    private GrabDetailActivity openJeju() throws Exception {
        return openJeju(false);
    }

    /**
     * With likedEarlier, mina is already among the likes before she signs in, so the detail's
     * first load sees a like from an earlier session.
     */
    private GrabDetailActivity openJeju(boolean likedEarlier) throws Exception {
        mina = user("mina", "Mina Park");
        joon = user("joon", "Joon Lee");
        trips = folder(joon, "Trips");
        jeju = grab(trips, "Jeju", 1);
        Reply reply = new Reply();
        reply.user = joon;
        reply.description = "Lovely";
        // The reply is put into the store first, and what add returns is what joins the grab's
        // replies.
        jeju.replies.add(server.store().add(reply));
        if (likedEarlier) jeju.likes.add(mina);

        MainActivity main = signInToMain(mina);
        tab(main, 3);
        // The row tap starts the detail; idling lets the click's work run before follow takes up
        // the started activity.
        inRow(main, "Jeju", R.id.memo_item_title).performClick();
        AppDriver.idle();
        GrabDetailActivity detail = (GrabDetailActivity) AppDriver.follow();
        waitForLoad(detail);
        return detail;
    }

    /**
     * Casts the view, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(GrabDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void theDetailShowsTheGrabAndItsRepliesAndTakesAndDropsOwnReplies() throws Exception {
        GrabDetailActivity detail = openJeju();
        assertTrue(AppDriver.texts(detail).containsAll(Arrays.asList("Trips", "Joon Lee", "Jeju", "Jeju notes", "Lovely")));
        // The count is 1 for the single reply seeded by openJeju.
        assertEquals("1", text(detail, R.id.memo_item_reply_cnt));
        ListView replies = detail.findViewById(R.id.reply_list);
        // Row 0 is joon's reply, not mina's, so its delete button stays hidden.
        assertFalse(replies.getChildAt(0).findViewById(R.id.memo_reply_item_delete).isShown());

        // The box is still empty here, so the post is refused with the invalid-reply toast.
        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        assertEquals(detail.getString(R.string.msg_info_invalid_reply), ShadowToast.getTextOfLatestToast());
        ((TextView) detail.findViewById(R.id.edit_memo_reply)).setText("Count me in");
        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        waitForLoad(detail);
        // The new reply is appended after joon's at index 1, with mina as its author.
        assertEquals("Count me in", jeju.replies.get(1).description);
        assertEquals(mina, jeju.replies.get(1).user);
        assertTrue(AppDriver.texts(detail).contains("Count me in"));
        assertEquals("2", text(detail, R.id.memo_item_reply_cnt));

        // Only the own reply has a delete button; it deletes at once.
        View delete = replies.getChildAt(1).findViewById(R.id.memo_reply_item_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        waitForLoad(detail);
        // Only joon's reply is left, and both the screen and the count drop back to it.
        assertEquals(1, jeju.replies.size());
        assertFalse(AppDriver.texts(detail).contains("Count me in"));
        assertEquals("1", text(detail, R.id.memo_item_reply_cnt));
    }

    @Test
    public void aReplyTheServerDoesNotTakeIsToldAndStaysInTheBox() throws Exception {
        GrabDetailActivity detail = openJeju();
        // Deleted meanwhile by joon: the server takes no reply.
        server.store().area(GrabEndpoints.State.class).deleted.add(jeju);
        TextView edit = detail.findViewById(R.id.edit_memo_reply);
        edit.setText("Count me in");
        detail.findViewById(R.id.btn_memo_reply_post).performClick();
        waitForLoad(detail);
        assertEquals(detail.getString(R.string.msg_info_request_failed), ShadowToast.getTextOfLatestToast());
        // The refused text stays in the box for another try, while the list and its count of 1 are
        // unchanged.
        assertEquals("Count me in", edit.getText().toString());
        assertTrue(AppDriver.texts(detail).contains("Lovely"));
        assertEquals("1", text(detail, R.id.memo_item_reply_cnt));
    }

    @Test
    public void aRotatedDetailShowsTheGrabOnce() throws Exception {
        GrabDetailActivity opened = openJeju();
        // A second detail is built from the opened one's intent so that an ActivityController can
        // recreate it.
        ActivityController<GrabDetailActivity> detail = Robolectric.buildActivity(GrabDetailActivity.class, opened.getIntent()).setup();
        waitForLoad(detail.get());
        detail.recreate();
        waitForLoad(detail.get());
        // The frequency of 1 shows the load after recreation does not add the grab's notes a
        // second time.
        assertEquals(1, Collections.frequency(AppDriver.texts(detail.get()), "Jeju notes"));
    }

    @Test
    public void aGrabDeletedBeforeItsDetailOpensClosesTheDetailWithAMessage() throws Exception {
        // This local mina hides the field; openJeju is not used here.
        User mina = user("mina", "Mina Park");
        Grab stew = grab(folder(mina, "Recipes"), "Kimchi stew", 1);
        MainActivity main = signInToMain(mina);
        // A notification's grab, deleted since: the detail loads it by its idx.
        server.store().area(GrabEndpoints.State.class).deleted.add(stew);
        // The detail is opened straight from the navigator by the grab's idx, not from a list row.
        AppNavigator.goToGrabDetail(main, String.valueOf(stew.idx), "1");
        GrabDetailActivity detail = (GrabDetailActivity) AppDriver.follow();
        // waitUntil returns true once the detail is finishing.
        assertTrue(AppDriver.waitUntil(detail::isFinishing));
        assertEquals(detail.getString(R.string.msg_info_loading_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndSubscribeShowWhatTheServerAnswers() throws Exception {
        GrabDetailActivity detail = openJeju();
        View like = detail.findViewById(R.id.memo_item_like);
        like.performClick();
        waitForLoad(detail);
        assertTrue(jeju.likes.contains(mina));
        assertTrue(like.isSelected());
        // The like count goes from 0 to 1 and, after the second tap, back to 0.
        assertEquals("1", text(detail, R.id.memo_item_like_cnt));
        like.performClick();
        waitForLoad(detail);
        assertTrue(jeju.likes.isEmpty());
        assertFalse(like.isSelected());
        assertEquals("0", text(detail, R.id.memo_item_like_cnt));
        // A like the server refuses (the grab was deleted meanwhile) leaves the like as it was.
        like.performClick();
        waitForLoad(detail);
        server.store().area(GrabEndpoints.State.class).deleted.add(jeju);
        like.performClick();
        waitForLoad(detail);
        assertTrue(like.isSelected());
        assertEquals("1", text(detail, R.id.memo_item_like_cnt));
        // The grab is taken out of the deleted set so the subscribe requests below can reach it.
        server.store().area(GrabEndpoints.State.class).deleted.remove(jeju);

        // A private folder can't be subscribed to; then an open one can.
        View subscribe = detail.findViewById(R.id.btn_memo_item_subscribe);
        // An isOpen of 0 makes the folder private, and the subscribe is refused with the failure
        // toast.
        trips.isOpen = 0;
        subscribe.performClick();
        waitForLoad(detail);
        assertEquals(detail.getString(R.string.msg_info_subscription_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(trips.subscribers.isEmpty());
        trips.isOpen = 1;
        subscribe.performClick();
        waitForLoad(detail);
        assertEquals(detail.getString(R.string.msg_info_subscribed), ShadowToast.getTextOfLatestToast());
        assertTrue(trips.subscribers.contains(mina));
        // A third tap toggles the subscription off again.
        subscribe.performClick();
        waitForLoad(detail);
        assertEquals(detail.getString(R.string.msg_info_unsubscribed), ShadowToast.getTextOfLatestToast());
        assertTrue(trips.subscribers.isEmpty());
    }

    @Test
    public void aGrabLikedInAnEarlierSessionOpensLikedAndOneTapTakesTheLikeBack() throws Exception {
        GrabDetailActivity detail = openJeju(true);
        View like = detail.findViewById(R.id.memo_item_like);
        // The button is already selected on open, so a single tap is an unlike.
        assertTrue(like.isSelected());
        like.performClick();
        waitForLoad(detail);
        assertFalse(jeju.likes.contains(mina));
        assertFalse(like.isSelected());
        assertEquals("0", text(detail, R.id.memo_item_like_cnt));
    }
}
