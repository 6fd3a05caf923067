package com.quaronix.wepware;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.ReplacementServer;

/**
 * The start (README): brings up the server replacement with api.url pointing at it, launches
 * SplashActivity as Android's launcher would, runs the app's looper and follows each activity the
 * app starts, printing each screen reached and saving it as target/screens/NN-Activity.png. Where
 * a screen waits for the user, as the intro does, it taps that screen's button as the user would.
 * Run with: mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        // Set before the launch, since RestApiClient builds itself for the api.url set at that
        // point.
        System.setProperty("api.url", server.url());
        System.out.println("Server replacement at " + server.url());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
            Activity screen = AppDriver.launch(launcher);
            // At most ten screens, and the walk also stops when a screen starts nothing further.
            for (int n = 1; screen != null && n <= 10; n++) {
                show(n, screen);
                // Moves the looper clock on 1.5 s so that delayed work, such as a timed hand-off,
                // runs before the next started activity is looked up.
                AppDriver.idleFor(1500);
                Activity next = AppDriver.follow();
                // The intro starts nothing by itself, so its start button is tapped and the app is
                // followed once more.
                if (next == null && screen instanceof IntroActivity) {
                    screen.findViewById(R.id.btn_intro_start).performClick();
                    next = AppDriver.follow();
                }
                screen = next;
            }
        } finally {
            // Stopped even when a screen fails, so the port is released.
            server.stop();
        }
    }

    private static void show(int n, Activity screen) throws Exception {
        String name = screen.getClass().getSimpleName();
        // Screen 1 of SplashActivity is saved as "01-SplashActivity.png"; %02d keeps the files in
        // order.
        File png = new File("target/screens", String.format("%02d-%s.png", n, name));
        AppDriver.screenshot(screen, png);
        System.out.println("== " + name + " (" + png + ")");
        for (String text : AppDriver.texts(screen)) System.out.println("   " + text);
    }
}
