package com.quaronix.wepware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.Folder;
import server.Grab;
import server.User;

/**
 * Users, folders and grabs put into the server as preconditions; signed in through the app, then on
 * the main screen as the sign-in leaves the user. A tall screen shows a page of rows at once.
 */
@Config(qualifiers = "w480dp-h3000dp")
public abstract class GrabTestCase extends AppTestCase {

    /**
     * Set by signInToMain; backToMain needs that call first.
     */
    protected ActivityController<MainActivity> mainController;

    protected Folder folder(User owner, String name) {
        Folder folder = new Folder();
        folder.owner = owner;
        folder.name = name;
        folder.parentId = owner.idx;
        folder.parentName = owner.fullName;
        return server.store().add(folder);
    }

    protected Grab grab(Folder folder, String title, int isOpen) {
        Grab grab = new Grab();
        grab.owner = folder.owner;
        grab.folder = folder;
        grab.title = title;
        // A grab titled "Trips" gets the description "Trips notes".
        grab.description = title + " notes";
        grab.isOpen = isOpen;
        return server.store().add(grab);
    }

    protected MainActivity signInToMain(User user) {
        new AuthApi().signIn("id=" + user.id + "&password=secret1&device=Android");
        mainController = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        AppDriver.idleFor(200);
        waitForLoad(mainController.get());
        return mainController.get();
    }

    /** Back on the main screen from one the app started: the result, then the main screen resumes. */
    protected void backToMain(Intent started, int resultCode) {
        shadowOf(mainController.get()).receiveResult(started, resultCode, new Intent());
        // Pause then resume, as when a started screen covers this one and closes; then wait for
        // any load that starts.
        mainController.pause().resume();
        waitForLoad(mainController.get());
    }

    /** Waits until no spinner of the screen is showing, then for the next frame to draw the result. */
    protected static void waitForLoad(Activity activity) {
        // Idle first, so a load started by the last action can show its spinner before the check;
        // otherwise the wait could end at once.
        AppDriver.idle();
        AppDriver.waitUntil(() -> !spinning(activity.getWindow().getDecorView()));
        AppDriver.idleFor(50);
    }

    private static boolean spinning(View view) {
        // isShown is false if the spinner or any parent is hidden, so a spinner in a tab not on
        // show never holds the wait.
        if (view.getId() == R.id.loading_spinner && view.isShown()) return true;
        if (!(view instanceof ViewGroup)) return false;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (spinning(group.getChildAt(i))) return true;
        }
        return false;
    }

    /** The view of this id in the list row that shows the title. */
    protected static View inRow(MainActivity main, String title, int id) {
        for (String tag : new String[]{AppConfig.FRAGMENT_MY_GRABS_TAG, AppConfig.FRAGMENT_FRIEND_GRABS_TAG}) {
            // Both fragments must be added; a missing tag fails here on a null fragment, not with
            // the assertion below.
            AbsListView list = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.grab_list);
            // Only the list on show is searched, and only rows laid out as child views, so the
            // title must be on screen; the tall screen keeps a page of rows there.
            for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Rows without a title view are passed over.
                View titleView = row.findViewById(R.id.memo_item_title);
                if (titleView != null && title.equals(((TextView) titleView).getText().toString())) return row.findViewById(id);
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** Selects the tab at this position of the main screen and waits for its list. */
    protected static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(position).select();
        waitForLoad(main);
    }
}
