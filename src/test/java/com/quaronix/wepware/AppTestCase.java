package com.quaronix.wepware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.kakao.auth.Session;
import com.quaronix.wepware.api.ApiHttpClient;
import com.quaronix.wepware.config.AppConfig;
import com.quaronix.wepware.core.CryptoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import server.AccountEndpoints;
import server.ReplacementServer;
import server.User;

/**
 * Each test gets a fresh server replacement with api.url pointing at it, and starts signed out:
 * the app keeps its session in static fields and the one HTTP client, which outlive a test, and the
 * sign-in stand-ins keep their signed-in account (and Kakao its callbacks) in singletons, as the SDKs
 * do. A test that sets signin.account has it cleared afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        // Set before anything creates RestApiClient, which rebuilds itself when api.url changes.
        System.setProperty("api.url", server.url());
        forgetSession();
        // As on a device where the user allowed notifications before; a test that needs the ask denies it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** An account held by the server, with the password "secret1". */
    protected User user(String id, String name) throws Exception {
        User user = new User();
        user.id = id;
        // The account holds the wid that AccountEndpoints derives from the id and "secret1", not
        // the password.
        user.wid = AccountEndpoints.wid(id, "secret1");
        user.fullName = name;
        user.email = id + "@mail.example";
        return server.store().add(user);
    }

    /** The server's own handler of the path. */
    @SuppressWarnings("unchecked")
    protected ReplacementServer.Handler handler(String path) throws Exception {
        // routes is private, so reflection reads the handler registered now, before on() replaces
        // it.
        Field routes = ReplacementServer.class.getDeclaredField("routes");
        routes.setAccessible(true);
        return ((Map<String, ReplacementServer.Handler>) routes.get(server)).get(path);
    }

    /** The path fails (a server error) while fail holds, then its own handler answers again. */
    protected AtomicBoolean failWhile(String path) throws Exception {
        // Taken before server.on replaces the route, so the wrapper can still call the path's own
        // handler.
        ReplacementServer.Handler handler = handler(path);
        AtomicBoolean fail = new AtomicBoolean(true);
        server.on(path, (req, res) -> {
            // While fail holds every request gets 500. Setting fail to false restores the handler;
            // the wrapper stays in place.
            if (fail.get()) res.status(500);
            else handler.handle(req, res);
        });
        return fail;
    }

    /** Types the text and presses the keyboard's search key. */
    protected static void search(TextView edit, String text) {
        edit.setText(text);
        // onEditorAction runs the field's editor action listener as the keyboard's key does.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** What the sign-in form keeps when "sign in automatically" is checked, read as a new process reads it. */
    protected static void keepSignIn(String id) {
        // The key and IV are the app's own, and each value is stored as the Base64 text AESEncrypt
        // returns.
        byte[] key = CryptoManager.getAESKey(), iv = CryptoManager.getAESIv();
        // commit rather than apply, so the write is done before initPreferences reads it.
        AppConfig.mPrefs.edit().putBoolean("pref_key_signin_automatically", true)
                .putString("pref_key_signin_user_id", new String(CryptoManager.AESEncrypt(key, iv, id.getBytes())))
                .putString("pref_key_signin_password", new String(CryptoManager.AESEncrypt(key, iv, "secret1".getBytes()))).commit();
        AppConfig.initPreferences(RuntimeEnvironment.getApplication());
    }

    /** The capture the screen asks for when a camera is installed and the photo button's first choice, the camera, is tapped. */
    protected static Intent openCamera(Activity screen, int photoButton) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // An activity with ACTION_IMAGE_CAPTURE and CATEGORY_DEFAULT lets the implicit capture
        // intent resolve.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, capturing);
        screen.findViewById(photoButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // null when the screen started nothing.
        return AppDriver.nextStarted();
    }

    /** The sign-in screen that a signed-out main screen started, and the main screen that its automatic sign-in opens. */
    protected static Activity throughAutomaticSignIn() throws Exception {
        // follow uses up the sign-in intent. The main intent comes later, from background work, so
        // the looper runs until it appears.
        assertTrue(AppDriver.follow() instanceof SignInActivity);
        Intent[] main = new Intent[1];
        // A one-element array, because a lambda may change an array's contents but not a local
        // variable.
        AppDriver.waitUntil(() -> (main[0] = AppDriver.nextStarted()) != null);
        // If the wait timed out, main[0] is null and launch throws.
        return AppDriver.launch(main[0]);
    }

    /** Checks that the screen asked for this permission alone, and grants it as the user does in the system's dialog. */
    protected static void grantRequested(Activity screen, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // Fails when more permissions than this one, or another one, were asked for.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        shadowOf(screen.getApplication()).grantPermissions(permission);
        // The result is delivered as the platform delivers it after the dialog. The grant above
        // makes later permission checks agree with it.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** What a new process starts without: the session, and the stand-ins' signed-in accounts. */
    protected static void forgetSession() throws Exception {
        // The one HTTP client outlives every test, so its cookies must go first.
        ApiHttpClient.getInstance().removeAllCookies();
        AppConfig.mUserId = null;
        AppConfig.mUserIdx = null;
        AppConfig.mUserName = null;
        AppConfig.mUserPasswdHashKey = null;
        AppConfig.mUserProfileImgUrl = null;
        AppConfig.mPassword = null;
        AppConfig.mUserSnsStatus = false;
        // A static field, so null stands for the instance.
        field(MainActivity.class, "pendingIntent").set(null, null);
        field(FirebaseAuth.class, "currentUser").set(FirebaseAuth.getInstance(), null);
        // Signed-in account, token and callbacks live in singletons that outlive a test, so their
        // fields are cleared directly.
        field(Session.class, "tokenInfo").set(Session.getCurrentSession(), null);
        ((List<?>) field(Session.class, "callbacks").get(Session.getCurrentSession())).clear();
        // FileProvider keeps the folders of the first app it served; each test's app has its own.
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
    }

    /**
     * A renamed field throws NoSuchFieldException, failing setup.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopServer() {
        // The app's background work still running ends against this server, not the hosts it names.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // waitUntil gives up after 15 s. The server is stopped whether or not the pool is idle by
        // then.
        AppDriver.waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        // Cleared so the next test starts from the built-in base URL and no preset account until
        // it sets its own.
        System.clearProperty("api.url");
        System.clearProperty("signin.account");
        server.stop();
    }
}
