package com.quaronix.wepware;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;

import org.robolectric.RuntimeEnvironment;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.CommunityEndpoints;
import server.ReplacementServer;
import server.User;

/**
 * Users, groups and messages the server holds before a test, and the app's screens as a user
 * reaches them.
 */
public abstract class CommunityTestCase extends AppTestCase {

    protected CommunityEndpoints.State community() {
        return server.store().area(CommunityEndpoints.State.class);
    }

    protected CommunityEndpoints.Group group(String title, int type, User... members) {
        CommunityEndpoints.Group group = new CommunityEndpoints.Group();
        group.title = title;
        group.description = "About " + title;
        group.type = type;
        // The first member is the admin, so at least one member must be given.
        group.admin = members[0];
        for (User member : members) group.members.add(member);
        return community().add(group);
    }

    protected CommunityEndpoints.Message post(CommunityEndpoints.Group group, User sender, User receiver, String text) {
        CommunityEndpoints.Message message = new CommunityEndpoints.Message();
        message.group = group;
        message.sender = sender;
        message.receiver = receiver;
        message.description = text;
        return community().add(message);
    }

    /** Signs in through the app's own AuthApi, as the sign-in screen does. */
    protected void signIn(User user) {
        // The password must be the one the user's wid was made from. signIn returns 1 on success.
        assertTrue(new AuthApi().signIn("id=" + user.id + "&password=secret1&device=Android") == 1);
    }

    /** Starts the app from the launcher, past the intro, to the main screen. */
    protected MainActivity openMain() throws Exception {
        // With the tutorial off, the launch goes past the intro. commit writes the preference
        // before the launch reads it.
        AppConfig.mPrefs.edit().putBoolean("pref_key_show_tutorial", false).commit();
        AppDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class)));
        // The splash screen needs this time before it forwards to the main screen.
        AppDriver.idleFor(1000);
        MainActivity main = (MainActivity) AppDriver.follow();
        // The main screen counts as ready once My Grabs is visible. The fragment must already
        // exist here, since a null from findFragmentByTag throws rather than waits.
        assertTrue(until(() -> main.getSupportFragmentManager().findFragmentByTag(AppConfig.FRAGMENT_MY_GRABS_TAG).isVisible()));
        return main;
    }

    protected static ListView list(AppCompatActivity activity, String fragmentTag) {
        return activity.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(R.id.community_list);
    }

    /** The row view showing the list item at position (scrolled into view). */
    protected static View row(ListView list, int position) {
        // setSelection scrolls the position into view so it has a child view. Children are counted
        // from the first visible row: position 12 with row 9 first visible is child 3.
        list.setSelection(position);
        AppDriver.idleFor(50);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The text of the view textId in each row of the list, scrolled through. */
    protected static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Footer rows are left out; each row is scrolled to in turn, so long lists are read whole.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) texts.add(text(row(list, i), textId));
        return texts;
    }

    /** Waits until the list's rows show these texts in the view textId, in this order. */
    protected static void waitForRows(ListView list, int textId, String... texts) throws InterruptedException {
        // The rows are read again on every pass, since adapters bind their rows late.
        boolean ok = until(() -> rows(list, textId).equals(Arrays.asList(texts)));
        // On failure the message shows what the list held and how it was laid out.
        assertTrue("rows " + rows(list, textId) + ", not " + Arrays.asList(texts) + " count=" + list.getCount() + " children=" + list.getChildCount() + " shown=" + list.isShown() + " h=" + list.getHeight(), ok);
    }

    /** The text of the view id in view; null when it has none (a row not laid out yet). */
    protected static String text(View view, int id) {
        TextView text = view == null ? null : view.findViewById(id);
        return text == null ? null : text.getText().toString();
    }

    protected static boolean shows(Activity activity, String text) {
        return AppDriver.texts(activity).contains(text);
    }

    /**
     * Runs the main looper, its clock moving on (delayed loads and layout passes), until the
     * condition holds; background threads finish meanwhile.
     */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        // The limit is 15 seconds of wall-clock time. Each pass moves the looper clock 20 ms and
        // sleeps 10 ms so background threads can run.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppDriver.idleFor(20);
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    /** Lets the app run on for a while, with nothing to wait for. */
    protected static void settle(long millis) throws InterruptedException {
        // Same loop as until, with no condition, so it always runs the full time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
            AppDriver.idleFor(20);
        }
    }

    /** The group with this title on the open-groups tab, opened as a tap on its row does. */
    protected GroupMessageActivity openGroup(MainActivity main, String title) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(5).select();
        ListView groups = list(main, AppConfig.FRAGMENT_GROUP_MESSAGES_TAG);
        assertTrue(until(() -> rows(groups, R.id.community_group_item_title).contains(title)));
        // The first row with the title is opened, so titles should differ.
        int position = rows(groups, R.id.community_group_item_title).indexOf(title);
        groups.performItemClick(row(groups, position), position, position);
        return (GroupMessageActivity) AppDriver.follow();
    }

    protected static void waitFor(Activity activity, String text) throws InterruptedException {
        assertTrue("shows " + text + ": " + AppDriver.texts(activity), until(() -> shows(activity, text)));
    }

    /** Counts the app's requests for the path, each still answered by the server's own handler. */
    protected AtomicInteger countRequests(String path) throws Exception {
        // The server's own handler is fetched before it is replaced, so the wrapper calls it and
        // not itself.
        ReplacementServer.Handler handler = handler(path);
        AtomicInteger count = new AtomicInteger();
        server.on(path, (req, res) -> {
            count.incrementAndGet();
            handler.handle(req, res);
        });
        return count;
    }

    /** Holds the app's requests for the path until answer is counted down, then the server's own handler answers them. */
    protected void holdRequests(String path, CountDownLatch answer) throws Exception {
        ReplacementServer.Handler handler = handler(path);
        server.on(path, (req, res) -> {
            // This blocks the server thread. Unless answer is counted down, the request is never
            // answered.
            answer.await();
            handler.handle(req, res);
        });
    }

    /** The address of a red picture that the server serves. */
    protected String picture(String name) throws Exception {
        File png = File.createTempFile(name, ".png");
        png.deleteOnExit();
        // An 8 by 8 picture, all red, so any pixel of it is red.
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics pen = red.getGraphics();
        pen.setColor(java.awt.Color.RED);
        pen.fillRect(0, 0, 8, 8);
        ImageIO.write(red, "png", png);
        server.on("/files/" + name + ".png", (req, res) -> res.file(png, "image/png"));
        return server.url() + "/files/" + name + ".png";
    }

    /** Whether the image view shows a picture from picture(), not the app's stub. */
    protected static boolean showsPicture(ImageView view) {
        Drawable shown = view.getDrawable();
        if (!(shown instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        // Only the centre pixel is checked, so a scaled copy of the picture still counts. The
        // app's stub is not red there.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.RED;
    }
}
