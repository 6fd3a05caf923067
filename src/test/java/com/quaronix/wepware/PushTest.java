/*
 * Drives push delivery end to end against the server. GCM intents go to the receivers the manifest
 * declares, and FCM intents run FCMIntentService directly. Either way, the resulting start of
 * GCMIntentService is fed to one long-lived service instance. Each test then reads the posted
 * notification, taps it, confirms the GCMActivity popup and checks which screen opens next, which
 * depends on whether a MainActivity task is reported as running. The registration tests read the
 * server's Registrations area after a token arrives from GCM or Firebase.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;
import java.util.List;

import server.AccountEndpoints;
import server.PushEndpoints;
import server.User;

public class PushTest extends AppTestCase {

    private Application app;
    private NotificationManager notifications;
    /**
     * Created once per test by startGcmService and then reused, so every intent reaches the same
     * instance in the order the app started them.
     */
    private ServiceController<GCMIntentService> gcmService;
    /**
     * Start id for the next startCommand on gcmService; it is incremented before use, so the first
     * intent gets 1.
     */
    private int starts;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two accounts: mina, who signs in, and jun, who is the sender in the pushes; both use the
        // password secret1.
        for (String id : new String[]{"mina", "jun"}) {
            User user = new User();
            user.id = id;
            user.fullName = id.equals("jun") ? "Jun Lee" : "Mina Park";
            // The server keeps the value AccountEndpoints.wid derives from id and password, so the
            // sign-in below must use the same password.
            user.wid = AccountEndpoints.wid(id, "secret1");
            server.store().add(user);
        }
        // The sign-in call must return 1 for every test to start signed in as mina.
        assertEquals(1, new AuthApi().signIn("id=mina&password=secret1&device=Android"));
        // A device has an ANDROID_ID (Robolectric's has none), which the app reads at start-up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Must come after the ANDROID_ID is written; the registration test expects that exact id
        // as the registration's deviceId.
        AppConfig.initPreferences(app);
        // commit writes synchronously, so the flag is false before any screen of a test can read
        // it.
        AppConfig.mPrefs.edit().putBoolean("pref_key_show_tutorial", false).commit();
    }

    /**
     * Pairs its arguments as key then value, so extras("code", "110", "msg", "Hi") holds two
     * string extras; an odd count reads past the array and throws.
     */
    private static Intent extras(String... keysAndValues) {
        Intent intent = new Intent();
        for (int i = 0; i < keysAndValues.length; i += 2) intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        return intent;
    }

    private static void run(Class<? extends Service> type, Intent intent) {
        // Builds a fresh service on each call and sends it a single start with flags 0 and start
        // id 1; nothing is kept between calls.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** The intent the app started GCMIntentService with, handled by the one running service, in order. */
    private void startGcmService() {
        if (gcmService == null) gcmService = Robolectric.buildService(GCMIntentService.class).create();
        // Takes the oldest intent the app passed to startService, as Robolectric recorded it, so
        // each call must match exactly one start.
        gcmService.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++starts);
    }

    /** A c2dm intent as the platform delivers it: to the receivers the manifest names, which start GCMIntentService. */
    private void gcm(String action, Intent extras) throws Exception {
        // The app's package name as category, together with the action, is what
        // queryBroadcastReceivers matches against the manifest.
        Intent intent = new Intent(action).addCategory(app.getPackageName()).putExtras(extras);
        // Each receiver is built through its no-argument constructor and its onReceive runs
        // synchronously, so any service start it asks for is queued before startGcmService reads
        // it.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        // Handles one queued start per broadcast; any further start stays queued for the next
        // call.
        startGcmService();
    }

    /** The notification posted, once it is there; null if none comes. */
    private Notification notification() {
        // Polls until a notification is posted. The check below covers a wait that gave up, which
        // then returns null.
        AppDriver.waitUntil(() -> shadowOf(notifications).size() > 0);
        // Index 0 is the new notification because confirm cancels the earlier ones.
        return shadowOf(notifications).size() > 0 ? shadowOf(notifications).getAllNotifications().get(0) : null;
    }

    /** Taps the notification and confirms its popup, which shows the notification's title and message. */
    private Intent confirm(Notification notification) throws Exception {
        notification.contentIntent.send();
        // Without this, the next notification() call in a loop would find the old notification at
        // index 0 and return at once.
        notifications.cancelAll(); // the tap dismisses it (auto-cancel)
        Activity popup = AppDriver.follow();
        assertTrue(popup instanceof GCMActivity);
        // The popup's first two texts must be the notification's title, then its message.
        assertEquals(List.of(notification.extras.getString(Notification.EXTRA_TITLE),
                notification.extras.getString(Notification.EXTRA_TEXT)), AppDriver.texts(popup).subList(0, 2));
        popup.findViewById(R.id.btn_popup_gcm_confirm).performClick();
        // Gives MainActivity when a main task is reported running, and SplashActivity otherwise,
        // as the tests check.
        return AppDriver.nextStarted();
    }

    /** The main screen as the launcher starts it, through the splash. */
    private Intent startFromLauncher() throws Exception {
        // Launches the splash with the launcher's action and category, then lets 1000 ms pass so
        // the splash starts its next screen, which is returned as an intent.
        AppDriver.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, SplashActivity.class)));
        AppDriver.idleFor(1000);
        return AppDriver.nextStarted();
    }

    @Test
    public void eachGcmPushBecomesANotificationWhosePopupOpensItsTargetInTheRunningMainScreen() throws Exception {
        // The main screen is built from what the splash started, so it has taken the launcher path
        // before any push arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, startFromLauncher()).setup();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, MainActivity.class);
        // A running task based on MainActivity is what makes the confirmed popup route through the
        // running main screen instead of the splash.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        AppDriver.idleFor(1000);

        // Each row holds the push extras, the expected title and text, the target screen, the name
        // of the extra carrying the id, and its value; the notice row opens nothing.
        Object[][] pushes = {
                {extras("code", "20", "msg", "Nice one", "id", "jun", "name", "Jun Lee", "memoidx", "7", "type", "1"),
                        "New reply on your grab", "Jun Lee replied: Nice one", GrabDetailActivity.class, "MEMO_IDX", "7"},
                {extras("code", "61", "msg", "Hello group", "id", "jun", "name", "Jun Lee", "messageidx", "9", "type", "2"),
                        "New like on your group message", "Jun Lee liked: Hello group", MessageDetailActivity.class, "MESSAGE_IDX", "9"},
                {extras("code", "10", "msg", "Lunch?", "id", "jun", "name", "Jun Lee"),
                        "Jun Lee", "Lunch?", UserMessageActivity.class, "SENDER_ID", "jun"},
                {extras("code", "50", "id", "jun", "name", "Jun Lee", "friendStatus", "2"),
                        "Connection", "Jun Lee(jun) started following you.", PeopleActivity.class, "SENDER_ID", "jun"},
                {extras("code", "110", "msg", "Maintenance tonight"), "Notice", "Maintenance tonight", null, null, null},
        };
        for (Object[] push : pushes) {
            gcm("com.google.android.c2dm.intent.RECEIVE", (Intent) push[0]);
            Notification notification = notification();
            assertEquals(push[1], notification.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(push[2], notification.extras.getString(Notification.EXTRA_TEXT));
            // What a device needs to show it: a channel, and an intent that says it is immutable.
            assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
            assertTrue(shadowOf(notification.contentIntent).isImmutable());

            Intent toMain = confirm(notification);
            assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
            // Delivers the intent to the already running main screen through onNewIntent instead
            // of creating a new instance.
            main.newIntent(toMain);
            // Lets the main screen start the target; for the notice nothing is started, so
            // nextStarted gives null.
            AppDriver.idle();
            Intent target = AppDriver.nextStarted();
            if (push[3] == null) {
                assertNull(target);
            } else {
                assertEquals(((Class<?>) push[3]).getName(), target.getComponent().getClassName());
                assertEquals(push[5], target.getStringExtra((String) push[4]));
            }
        }
    }

    @Test
    public void anFcmPushOpensItsGrabThroughTheSplashWhenTheMainScreenIsNotRunning() throws Exception {
        // A Firebase message event carrying the same pairs a GCM push does; its type 3 must come
        // through as CONTENT_TYPE.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtras(extras("code", "60", "msg", "My trip", "id", "jun", "name", "Jun Lee", "memoidx", "12", "type", "3"));
        run(FCMIntentService.class, message);
        // FCMIntentService passes the message on by starting a service, and waiting for that start
        // keeps startGcmService from reading an empty queue.
        AppDriver.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        startGcmService();
        Notification notification = notification();
        assertEquals("New like on your grab", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Jun Lee liked: My trip", notification.extras.getString(Notification.EXTRA_TEXT));

        // No running task was reported here, so the confirmed popup starts the splash, which opens
        // MainActivity and then the grab.
        Activity splash = AppDriver.launch(confirm(notification));
        assertTrue(splash instanceof SplashActivity);
        AppDriver.idleFor(1000);
        assertTrue(AppDriver.follow() instanceof MainActivity);
        Intent target = AppDriver.nextStarted();
        assertEquals(GrabDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("12", target.getStringExtra("MEMO_IDX"));
        assertEquals("3", target.getStringExtra("CONTENT_TYPE"));
    }

    @Test
    public void aPushTappedAfterTheProcessEndedOpensItsTargetAfterTheAutomaticSignIn() throws Exception {
        keepSignIn("mina");
        forgetSession();
        // Denied first so that MainActivity asks for it; the target is read only after that
        // request is granted.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // What the push popup starts when the main screen is not running.
        AppDriver.launch(new Intent(app, SplashActivity.class).putExtras(extras("code", "20", "memoidx", "7", "type", "1")));
        AppDriver.idleFor(1000);
        assertTrue(AppDriver.follow() instanceof MainActivity);
        // The main screen once it has signed itself in again from the kept sign-in.
        Activity main = throughAutomaticSignIn();
        grantRequested(main, Manifest.permission.POST_NOTIFICATIONS);
        Intent target = AppDriver.nextStarted();
        assertEquals(GrabDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("7", target.getStringExtra("MEMO_IDX"));
    }

    @Test
    public void aMessageTheCodeRejectsShowsNothing() throws Exception {
        // Four pushes: a reply without memoidx, a follow with friendStatus 7, code 99, and the
        // non-numeric code x.
        Intent[] rejected = {
                extras("code", "20", "msg", "Nice one", "id", "jun", "name", "Jun Lee", "type", "1"),
                extras("code", "50", "id", "jun", "friendStatus", "7"),
                extras("code", "99", "msg", "Hi", "id", "jun"),
                extras("code", "x", "msg", "Hi"),
        };
        for (Intent push : rejected) {
            gcm("com.google.android.c2dm.intent.RECEIVE", push);
        }
        // The service handles its intents in order: once a valid one is shown, the others were handled.
        gcm("com.google.android.c2dm.intent.RECEIVE", extras("code", "110", "msg", "Maintenance tonight"));
        assertEquals("Maintenance tonight", notification().extras.getString(Notification.EXTRA_TEXT));
        // One notification in all proves that none of the four rejected pushes posted anything.
        assertEquals(1, shadowOf(notifications).size());
    }

    private PushEndpoints.Registrations registrations() {
        // Server-side list of push registrations read by the registration tests.
        return server.store().area(PushEndpoints.Registrations.class);
    }

    @Test
    public void theMainScreenRegistersANewTokenOnceAndANewTokenFromFirebaseAgain() throws Exception {
        AppDriver.launch(startFromLauncher());
        assertTrue(AppDriver.waitUntil(() -> registrations().list.size() == 1));
        PushEndpoints.Registration registration = registrations().list.get(0);
        // The token the app saved must be the one the server received, together with mina's idx as
        // a string and the ANDROID_ID set up front.
        assertEquals(AppConfig.mPrefs.getString("pref_key_google_c2dm_reg_id", ""), registration.token);
        assertEquals(String.valueOf(server.store().user("mina").idx), registration.userIdx);
        assertEquals("9774d56d682e549c", registration.deviceId);

        // The next start finds the token registered; a new token from Firebase is registered.
        AppDriver.launch(startFromLauncher());
        // Firebase's NEW_TOKEN event carries the new token in its token extra.
        run(FCMIntentService.class, new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"));
        assertTrue(AppDriver.waitUntil(() -> registrations().get("token-2") != null));
        assertEquals(2, registrations().list.size());
        // The first registration was sent only once, even though the main screen started twice.
        assertEquals(1, registration.times);
    }

    @Test
    public void gcmRegistersTheDeviceAndItsUnregistrationDropsIt() throws Exception {
        // A GCM registration result with a registration_id is stored both on the server and in the
        // reg id preference.
        gcm("com.google.android.c2dm.intent.REGISTRATION", extras("registration_id", "gcm-1"));
        assertTrue(AppDriver.waitUntil(() -> registrations().get("gcm-1") != null));
        PushEndpoints.Registration registration = registrations().get("gcm-1");
        assertEquals(String.valueOf(server.store().user("mina").idx), registration.userIdx);
        assertEquals("gcm-1", AppConfig.mPrefs.getString("pref_key_google_c2dm_reg_id", ""));

        // The unregistered extra clears the preference and removes the server's registration,
        // which leaves the list empty.
        gcm("com.google.android.c2dm.intent.REGISTRATION", extras("unregistered", "gcm-1"));
        assertTrue(AppDriver.waitUntil(() -> AppConfig.mPrefs.getString("pref_key_google_c2dm_reg_id", "").isEmpty()));
        assertTrue(registrations().list.isEmpty());
    }
}
