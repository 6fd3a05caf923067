/*
 * Robolectric tests of the main screen's grab tabs and of the drawers that filter them. Each test
 * seeds users, folders and grabs on the server, signs in, and compares the titles of the shown
 * rows, which come newest first. Private helpers read the view tree (texts, rows, rowsOf), draw
 * frames so that slides and animations run, open a drawer, tap a row by its text, and pull a list
 * down to refresh. Failures are made by wrapping a server endpoint's handler. Paging, scroll
 * speed, odd rows and recreation are checked through the adapters and through fields read by
 * reflection.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaronix.wepware.adapter.GrabListAdapter;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Post;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import server.Folder;
import server.Grab;
import server.ReplacementServer;
import server.User;

/** Jobs 10 and 11: the grab lists of the main screen's tabs and the drawers that filter them. */
public class GrabListTest extends GrabTestCase {

    /** Texts shown inside the view, in order; with an id, only those of views with that id. */
    private static List<String> texts(View view, int id) {
        // Walks the tree depth first, parent before children, so the order is the tree's order. A
        // hidden view and its whole subtree are skipped, and empty texts are dropped. An id of 0
        // matches every TextView.
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && (id == 0 || view.getId() == id) && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return out;
    }

    /** Titles of the grab rows shown, top first. */
    private static List<String> rows(MainActivity main) {
        // Reads from the decor view, so titles from any shown list in the window count.
        return texts(main.getWindow().getDecorView(), R.id.memo_item_title);
    }

    private static ListView rowsOf(MainActivity main, String tag) {
        // findFragmentByTag gives null for an unknown tag, and the call then throws
        // NullPointerException.
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.grab_list);
    }

    /** Draws the screen frame by frame for a second, as slides and view animations need. */
    private static void drawFrames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap is only a drawing target. 50 frames of 20 ms idle each take about a second.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            // The frame's drawing time, which the platform sets before each draw.
            ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            decor.draw(canvas);
            AppDriver.idleFor(20);
        }
    }

    private static AbsListView openDrawer(MainActivity main, int listId) {
        main.findViewById(R.id.btn_drawer).performClick();
        // The frames let the drawer slide open, and waitForLoad then lets its list fill.
        drawFrames(main);
        waitForLoad(main);
        return main.findViewById(listId);
    }

    /** Taps the row of the list that shows this text. */
    private static void tapRow(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!texts(list.getChildAt(i), 0).contains(text)) continue;
            // The child index is offset by the first visible position; for example, first visible
            // 3 and child 2 give position 5.
            int position = list.getFirstVisiblePosition() + i;
            list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
            waitForLoad((Activity) list.getContext());
            return;
        }
        // Reached only when no visible row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** A finger pulling the list down from its top, as far as a refresh needs. */
    private static void pullDown(SwipeRefreshLayout layout) {
        // The down event is at y 10 and ten moves of 80 px reach y 810 over 200 ms, an 800 px pull
        // ending at 240 ms.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 810, 0));
        drawFrames((Activity) layout.getContext());
        // Waits for the refresh to finish, then idles so the list can take the new page.
        assertTrue(AppDriver.waitUntil(() -> !layout.isRefreshing()));
        AppDriver.idleFor(50);
    }

    @Test
    public void eachTabListsTheGrabsItNames() throws Exception {
        // mina follows joon and subscribes to sora's folder; joon likes sora's Novel.
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), sora = user("sora", "Sora Kim");
        mina.following.add(joon);
        Folder recipes = folder(mina, "Recipes"), trips = folder(joon, "Trips"), books = folder(sora, "Books");
        grab(recipes, "Kimchi stew", 1);
        // A grab made with 0 shows in mina's own tabs but, as with Joon diary, not in another
        // user's list.
        grab(recipes, "Secret sauce", 0);
        grab(trips, "Jeju", 1);
        grab(trips, "Joon diary", 0);
        Grab novel = grab(books, "Novel", 1);
        novel.likes.add(joon);
        books.subscribers.add(mina);

        MainActivity main = signInToMain(mina);
        // Tab 0 holds only mina's own grabs, newest first.
        assertEquals(Arrays.asList("Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 1);
        // Tab 1 adds joon's open Jeju to mina's own grabs.
        assertEquals(Arrays.asList("Jeju", "Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 2);
        // Tab 2 shows only the subscribed folder's grab.
        assertEquals(Arrays.asList("Novel"), rows(main));
        tab(main, 3);
        // Tab 3 shows every open grab plus mina's own.
        assertEquals(Arrays.asList("Novel", "Jeju", "Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 4);
        assertEquals(Arrays.asList("Secret sauce", "Kimchi stew"), rows(main));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void scrollingPagesInTensAndAnEmptyPageEndsIt() throws Exception {
        User mina = user("mina", "Mina Park");
        Folder recipes = folder(mina, "Recipes");
        for (int i = 1; i <= 20; i++) grab(recipes, "Dish " + i, 1);

        MainActivity main = signInToMain(mina);
        ListView list = rowsOf(main, AppConfig.FRAGMENT_MY_GRABS_TAG);
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // The first page holds 10 of the 20 grabs.
        assertEquals(10, adapter.getWrappedAdapter().getCount());
        // At the end the second page comes; shown at its end, it asks for the third, which is
        // empty: the footer turns off and no more pages are asked for.
        list.setSelection(list.getCount() - 1);
        AppDriver.idleFor(100);
        waitForLoad(main);
        // Newest first, Dish 20 is at 0 and Dish 1 at 19, so item 19 shows that both pages
        // arrived.
        assertEquals("Dish 1", ((Post) adapter.getItem(19)).mSiteUrlTitle);
        // The last position is the footer, now disabled because the empty third page ended the
        // paging.
        assertFalse(adapter.getView(adapter.getCount() - 1, null, list).isEnabled());
        AppDriver.idleFor(500);
        assertFalse(main.findViewById(R.id.loading_spinner).isShown());
        // After a further 500 ms the count is still 20 and the spinner is hidden, so no more pages
        // were appended.
        assertEquals(20, adapter.getWrappedAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theScrollSpeedFollowsEachRowScrolledPast() throws Exception {
        Folder recipes = folder(user("mina", "Mina Park"), "Recipes");
        for (int i = 1; i <= 10; i++) grab(recipes, "Dish " + i, 1);

        ListView list = rowsOf(signInToMain(recipes.owner), AppConfig.FRAGMENT_MY_GRABS_TAG);
        // The speed that times the rows' slide-in animation; the clock is the wall clock, so only
        // its order is known: rows scrolled past a few a second, never next to none.
        ScrollSpeedListener speed = ReflectionHelpers.getField(list, "mOnScrollListener");
        for (int i = 1; i <= 5; i++) {
            list.setSelection(i);
            AppDriver.idleFor(40);
            // The speed is checked from the second step on; any rate above 0.01 passes because the
            // wall clock makes exact values unknown.
            if (i > 1) assertTrue(speed.getScrollSpeed() > 0.01);
        }
    }

    @Test
    public void myFoldersFoundByNameFilterMyGrabsAndASearchFindsGrabs() throws Exception {
        User mina = user("mina", "Mina Park");
        // The picture URL points at the test server, so the drawer's profile image is fetched from
        // it.
        mina.picture = server.url() + "/files/mina.png";
        Folder recipes = folder(mina, "Recipes"), plans = folder(mina, "Travel plans");
        grab(recipes, "Kimchi stew", 1);
        grab(recipes, "Bibimbap", 1);
        grab(plans, "Jeju flights", 1);

        MainActivity main = signInToMain(mina);
        search(main.findViewById(R.id.edit_main_search_keyword), "kimchi stew");
        waitForLoad(main);
        assertEquals(Arrays.asList("Kimchi stew"), rows(main));

        AbsListView folders = openDrawer(main, R.id.drawer_folder_list);
        // The drawer shows the owner's name first, then her folders.
        assertEquals(Arrays.asList("Mina Park", "Recipes", "Travel plans"), texts(folders, 0));
        search(main.findViewById(R.id.edit_folder_keyword), "travel plans");
        waitForLoad(main);
        assertEquals(Arrays.asList("Mina Park", "Travel plans"), texts(folders, 0));
        // Tapping a folder narrows tab 0 to that folder's grabs.
        tapRow(folders, "Travel plans");
        assertEquals(Arrays.asList("Jeju flights"), rows(main));

        // The drawer's own profile row shows every folder again.
        main.findViewById(R.id.layout_profile).performClick();
        waitForLoad(main);
        assertEquals(Arrays.asList("Jeju flights", "Bibimbap", "Kimchi stew"), rows(main));
    }

    @Test
    public void aFriendChosenInTheDrawerStaysChosenThroughAPullToRefresh() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), sora = user("sora", "Sora Kim");
        User hana = user("hana", "Hana Cho");
        // mina follows three users, but only joon and hana follow her back, and the friend drawer
        // lists just those two.
        mina.following.addAll(Arrays.asList(joon, sora, hana));
        joon.following.add(mina);
        hana.following.add(mina);
        Folder trips = folder(joon, "Trips"), books = folder(sora, "Books");
        grab(trips, "Jeju", 1);
        grab(books, "Novel", 1);

        MainActivity main = signInToMain(mina);
        tab(main, 1);
        AbsListView friends = openDrawer(main, R.id.drawer_friend_list);
        assertEquals(Arrays.asList("Joon Lee", "Hana Cho"), texts(friends, 0));
        search(main.findViewById(R.id.edit_friend_keyword), "joon lee");
        waitForLoad(main);
        assertEquals(Arrays.asList("Joon Lee"), texts(friends, 0));
        tapRow(friends, "Joon Lee");
        assertEquals(Arrays.asList("Jeju"), rows(main));

        // These grabs are added after the filter is chosen; after the refresh only joon's show,
        // newest first, so the choice survives the pull.
        grab(trips, "Busan", 1);
        grab(books, "Poems", 1);
        pullDown((SwipeRefreshLayout) rowsOf(main, AppConfig.FRAGMENT_FRIEND_GRABS_TAG).getParent());
        assertEquals(Arrays.asList("Busan", "Jeju"), rows(main));
    }

    @Test
    public void aSubscribedFolderFoundByItsOwnerFiltersTheSubscriptions() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), sora = user("sora", "Sora Kim");
        Folder trips = folder(joon, "Trips"), books = folder(sora, "Books");
        trips.subscribers.add(mina);
        books.subscribers.add(mina);
        grab(trips, "Jeju", 1);
        grab(books, "Novel", 1);

        MainActivity main = signInToMain(mina);
        tab(main, 2);
        assertEquals(Arrays.asList("Novel", "Jeju"), rows(main));
        AbsListView folders = openDrawer(main, R.id.drawer_subscription_folder_list);
        // Each row shows the folder's title and then its owner, and a search by owner name keeps
        // the matching pair.
        assertEquals(Arrays.asList("Trips", "Joon Lee", "Books", "Sora Kim"), texts(folders, 0));
        search(main.findViewById(R.id.edit_subscription_folder_keyword), "sora kim");
        waitForLoad(main);
        assertEquals(Arrays.asList("Books", "Sora Kim"), texts(folders, 0));
        tapRow(folders, "Books");
        assertEquals(Arrays.asList("Novel"), rows(main));
    }

    @Test
    public void aGrabWithoutAnIndexTakesAnEmptyRowAndTheOtherRowsStillShow() throws Exception {
        Folder recipes = folder(user("mina", "Mina Park"), "Recipes");
        grab(recipes, "Kimchi stew", 1);
        MainActivity main = signInToMain(recipes.owner);
        ListView list = rowsOf(main, AppConfig.FRAGMENT_MY_GRABS_TAG);
        GrabListAdapter adapter = (GrabListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();

        // As MemoApi reads a grab whose idx comes back empty.
        Post noIndex = new Post();
        noIndex.mIdx = "";
        // The item goes straight into the adapter, skipping the server.
        adapter.addMemoItemList(new ArrayList<>(Arrays.asList(noIndex)));
        adapter.notifyDataSetChanged();
        AppDriver.idleFor(100);
        assertEquals(Arrays.asList("Kimchi stew"), rows(main));
        // The list still lays out three children, but the empty item's row shows no title.
        assertEquals(3, list.getChildCount());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void drawerListsThatCantBeLoadedAreToldAndAPageIsAskedForAgain() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee");
        mina.following.add(joon);
        joon.following.add(mina);
        // 41 folders are one more than the 40 rows of the first drawer page, so a second page
        // exists.
        for (int i = 1; i <= 41; i++) folder(joon, "Folder " + i).subscribers.add(mina);
        MainActivity main = signInToMain(mina);
        String failed = main.getString(R.string.msg_info_loading_failed);

        // The returned flag keeps the endpoint failing until it is set false.
        AtomicBoolean friendsFail = failWhile("/web/social/people.do");
        tab(main, 1);
        AbsListView friends = openDrawer(main, R.id.drawer_friend_list);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        friendsFail.set(false);
        // An empty search reloads the friend list now that requests pass.
        search(main.findViewById(R.id.edit_friend_keyword), "");
        waitForLoad(main);
        assertEquals(Arrays.asList("Joon Lee"), texts(friends, 0));
        main.onBackPressed();

        // The drawer asks for its second page as soon as it is filled; that page fails once.
        ShadowToast.reset();
        // The registered handler is kept so that requests which should not fail are passed through
        // to it.
        ReplacementServer.Handler subscriptions = handler("/web/subscription/list_json.do");
        AtomicBoolean secondPageFails = new AtomicBoolean(true);
        server.on("/web/subscription/list_json.do", (req, res) -> {
            // Only page 2 fails, and only while the flag is set.
            if (req.param("page").equals("2") && secondPageFails.get()) res.status(500);
            else subscriptions.handle(req, res);
        });
        tab(main, 2);
        AbsListView folders = openDrawer(main, R.id.drawer_subscription_folder_list);
        ListAdapter rows = ((HeaderViewListAdapter) folders.getAdapter()).getWrappedAdapter();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The first page arrived, 40 rows, and the failed second page added none.
        assertEquals(40, rows.getCount());
        secondPageFails.set(false);
        folders.setSelection(0);
        // Scrolling to the top and back to the end makes the drawer ask for page 2 again.
        folders.setSelection(40);
        waitForLoad(main);
        assertEquals(41, rows.getCount());
    }

    @Test
    public void aRecreatedMainScreenShowsItsListOnce() throws Exception {
        Folder recipes = folder(user("mina", "Mina Park"), "Recipes");
        grab(recipes, "Kimchi stew", 1);
        signInToMain(recipes.owner);
        // As after a rotation: the screen is built again from its saved state.
        mainController.recreate();
        AppDriver.idleFor(200);
        waitForLoad(mainController.get());
        assertEquals(Arrays.asList("Kimchi stew"), rows(mainController.get()));
        // Exactly one fragment carries the tag, so recreation does not add a second list.
        assertEquals(1, mainController.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> AppConfig.FRAGMENT_MY_GRABS_TAG.equals(fragment.getTag())).count());
    }
}
