package com.quaronix.wepware;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import androidx.appcompat.app.AlertDialog;

import com.quaronix.wepware.api.AuthApi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.AccountEndpoints;
import server.Folder;
import server.User;

/**
 * Signed in as mina, who has the folders Trips and Work in the group Personal. Services the app
 * starts are run as the platform would run them, and the notification titles shown meanwhile are
 * collected (an upload's result shows for three seconds only).
 */
public abstract class CreateTestCase extends AppTestCase {

    protected User mina;
    protected Folder trips, work;
    /**
     * The watcher thread appends while the test thread reads.
     */
    protected final List<String> notified = new CopyOnWriteArrayList<>();
    private Thread watcher;

    @Before
    public void signInMina() throws Exception {
        // The device's external storage, where MediaUtils keeps photos and captures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mina = new User();
        mina.id = "mina";
        mina.wid = AccountEndpoints.wid("mina", "secret1");
        mina.fullName = "Mina Park";
        server.store().add(mina);
        trips = folder("Trips");
        work = folder("Work");
        new AuthApi().signIn("id=mina&password=secret1&device=Android");

        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every 20 ms so even a result shown for three seconds is seen.
        watcher = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    for (StatusBarNotification shown : manager.getActiveNotifications()) {
                        String title = String.valueOf(shown.getNotification().extras.getCharSequence("android.title"));
                        // A title is added only when it differs from the last one. A notification
                        // that stays shown is recorded once, and again only after another title
                        // came between.
                        if (notified.isEmpty() || !notified.get(notified.size() - 1).equals(title)) notified.add(title);
                    }
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                } catch (RuntimeException e) {
                    // A failure while reading the notifications is dropped, and the loop goes on.
                    e.getMessage();
                }
            }
        });
        watcher.start();
    }

    @After
    public void stopWatching() {
        // Interrupting ends the loop, whether it is sleeping or about to check the flag.
        watcher.interrupt();
    }

    private Folder folder(String name) {
        Folder folder = new Folder();
        folder.owner = mina;
        folder.name = name;
        // Both folders sit in the group Personal, whose id is 1.
        folder.parentId = 1;
        folder.parentName = "Personal";
        return server.store().add(folder);
    }

    protected static Activity main() throws Exception {
        return AppDriver.launch(new Intent(context(), MainActivity.class));
    }

    /** Taps Upload on the main screen and the item of the menu it shows (0 camera, 1 album). */
    protected static void upload(Activity main, int item) {
        main.findViewById(R.id.btn_upload).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, item, item);
        AppDriver.idle();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the next service the app started, as the platform would; null when none was started. */
    protected static ServiceController<? extends Service> runNextService() throws Exception {
        // Each call takes one started service off the queue, so calls run them in the order they
        // were started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) return null;
        @SuppressWarnings("unchecked")
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        // Runs onCreate and then onStartCommand, with flags 0 and start id 1.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** A JPEG of the size given, as a camera or another app would write it. */
    protected static File photo(File file, int width, int height) throws Exception {
        // The folder may not exist yet on the fresh external storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap; only its size and the JPEG format count.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
