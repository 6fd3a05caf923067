/*
 * Shows a splash layout for about one second, then routes to the intro screens or the main screen
 * according to the stored pref_key_show_tutorial flag. That flag defaults to true, so it sends the
 * user to the intro when the preference has never been written. Each branch posts a delayed
 * Runnable that starts the next screen and then calls finishAffinity, which closes the splash and
 * the activities below it that share its affinity.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.quaronix.wepware.config.AppConfig;

public class SplashActivity extends AppCompatActivity {

    private final String tag = SplashActivity.class.getSimpleName();

    private Activity activity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_splash);
            activity = this;
            // The flag is read into the shared AppConfig field before branching on it.
            AppConfig.mIsTutorialShown = AppConfig.mPrefs.getBoolean("pref_key_show_tutorial", true);

            if (AppConfig.mIsTutorialShown) {
                // The handler is created on the main thread inside onCreate, so the runnable runs
                // there after about 1000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppNavigator.goToIntro(activity);
                        finishAffinity();
                    }
                }, 1000);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The push extras GCMActivity forwards here go on to the main screen.
                        startActivity(new Intent(activity, MainActivity.class).putExtras(getIntent())
                                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finishAffinity();
                    }
                }, 1000);
            }
        } catch (Exception e) {
        }
    }
}
