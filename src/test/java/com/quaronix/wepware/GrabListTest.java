package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.ScrollSpeedListener;
import com.quaronix.wepware.model.Post;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Folder;
import server.Grab;
import server.User;

/** Jobs 10 and 11: the grab lists of the main screen's tabs and the drawers that filter them. */
public class GrabListTest extends GrabTestCase {

    /** Titles of the grab rows shown, top first. */
    private static List<String> rows(MainActivity main) {
        List<String> titles = new ArrayList<>();
        collectTitles(main.getWindow().getDecorView(), titles);
        return titles;
    }

    private static void collectTitles(View view, List<String> out) {
        if (view.getId() == R.id.memo_item_title && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTitles(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void eachTabListsTheGrabsItNames() throws Exception {
        User mina = user("mina", "Mina Park"), joon = user("joon", "Joon Lee"), sora = user("sora", "Sora Kim");
        mina.following.add(joon);
        Folder recipes = folder(mina, "Recipes"), trips = folder(joon, "Trips"), books = folder(sora, "Books");
        grab(recipes, "Kimchi stew", 1);
        grab(recipes, "Secret sauce", 0);
        grab(trips, "Jeju", 1);
        grab(trips, "Joon diary", 0);
        Grab novel = grab(books, "Novel", 1);
        novel.likes.add(joon);
        books.subscribers.add(mina);

        MainActivity main = signInToMain(mina);
        assertEquals(Arrays.asList("Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 1);
        assertEquals(Arrays.asList("Jeju", "Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 2);
        assertEquals(Arrays.asList("Novel"), rows(main));
        tab(main, 3);
        assertEquals(Arrays.asList("Novel", "Jeju", "Secret sauce", "Kimchi stew"), rows(main));
        tab(main, 4);
        assertEquals(Arrays.asList("Secret sauce", "Kimchi stew"), rows(main));
    }

    private static ListView shownList(MainActivity main) {
        String tag = main.findViewById(R.id.btn_drawer).isShown() && rowsOf(main, AppConfig.FRAGMENT_MY_GRABS_TAG).isShown()
                ? AppConfig.FRAGMENT_MY_GRABS_TAG : AppConfig.FRAGMENT_FRIEND_GRABS_TAG;
        return rowsOf(main, tag);
    }

    private static ListView rowsOf(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.grab_list);
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppDriver.idleFor(100);
        waitForLoad((android.app.Activity) list.getContext());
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
        assertEquals(10, adapter.getWrappedAdapter().getCount());
        // At the end the second page comes; shown at its end, it asks for the third, which is
        // empty: the footer turns off and no more pages are asked for.
        scrollToEnd(list);
        assertEquals("Dish 1", ((Post) adapter.getItem(19)).mSiteUrlTitle);
        assertFalse(adapter.getView(adapter.getCount() - 1, null, list).isEnabled());
        AppDriver.idleFor(500);
        assertFalse(main.findViewById(R.id.loading_spinner).isShown());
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
            if (i > 1) assertTrue(speed.getScollSpeed() > 0.01);
        }
    }

    /** Texts shown inside the view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private static AbsListView openDrawer(MainActivity main, int listId) {
        main.findViewById(R.id.btn_drawer).performClick();
        drawFrames(main);
        waitForLoad(main);
        return main.findViewById(listId);
    }

    /** A finger pulling the list down from its top, as far as a refresh needs. */
    private static void pullDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, 810, 0));
        drawFrames((android.app.Activity) layout.getContext());
        assertTrue(AppDriver.waitUntil(() -> !layout.isRefreshing()));
        AppDriver.idleFor(50);
    }

    @Test
    public void myFoldersFoundByNameFilterMyGrabsAndASearchFindsGrabs() throws Exception {
        User mina = user("mina", "Mina Park");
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
        assertEquals(Arrays.asList("Mina Park", "Recipes", "Travel plans"), texts(folders));
        search(main.findViewById(R.id.edit_folder_keyword), "travel plans");
        waitForLoad(main);
        assertEquals(Arrays.asList("Mina Park", "Travel plans"), texts(folders));
        tapRow(folders, "Travel plans");
        waitForLoad(main);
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
        mina.following.addAll(Arrays.asList(joon, sora, hana));
        joon.following.add(mina);
        hana.following.add(mina);
        Folder trips = folder(joon, "Trips"), books = folder(sora, "Books");
        grab(trips, "Jeju", 1);
        grab(books, "Novel", 1);

        MainActivity main = signInToMain(mina);
        tab(main, 1);
        AbsListView friends = openDrawer(main, R.id.drawer_friend_list);
        assertEquals(Arrays.asList("Joon Lee", "Hana Cho"), texts(friends));
        search(main.findViewById(R.id.edit_friend_keyword), "joon lee");
        waitForLoad(main);
        assertEquals(Arrays.asList("Joon Lee"), texts(friends));
        tapRow(friends, "Joon Lee");
        waitForLoad(main);
        assertEquals(Arrays.asList("Jeju"), rows(main));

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
        assertEquals(Arrays.asList("Trips", "Joon Lee", "Books", "Sora Kim"), texts(folders));
        search(main.findViewById(R.id.edit_subscription_folder_keyword), "sora kim");
        waitForLoad(main);
        assertEquals(Arrays.asList("Books", "Sora Kim"), texts(folders));
        tapRow(folders, "Books");
        waitForLoad(main);
        assertEquals(Arrays.asList("Novel"), rows(main));
    }
}
