/*
 * Checks the launcher path through SplashActivity. The first start shows IntroActivity, whose
 * start button records that the tutorial was seen and opens sign-in. A later start goes straight
 * to MainActivity, which passes a signed-out user on to SignInActivity. launchFromLauncher() sends
 * the same MAIN/LAUNCHER Intent the home screen sends and idles one second so the splash can move
 * on before the next activity is followed.
 */
package com.quaronix.wepware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.quaronix.wepware.config.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    private static Activity launchFromLauncher() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class));
        Activity splash = AppDriver.launch(launcher);
        AppDriver.idleFor(1000);
        return AppDriver.follow();
    }

    @Test
    public void firstRunShowsTheIntroOnceThenSignIn() throws Exception {
        Activity intro = launchFromLauncher();
        assertTrue(intro instanceof IntroActivity);

        intro.findViewById(R.id.btn_intro_start).performClick();
        assertTrue(AppDriver.follow() instanceof SignInActivity);
        // The preference is read with a default of true, so false proves the intro stored it.
        assertFalse(AppConfig.mPrefs.getBoolean("pref_key_show_tutorial", true));

        // The next start goes past the intro; signed out, the main screen hands over to sign-in.
        Activity next = launchFromLauncher();
        assertEquals(MainActivity.class, next.getClass());
        assertTrue(AppDriver.follow() instanceof SignInActivity);
    }
}
