package com.quaronix.wepware;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.quaronix.wepware.api.AuthApi;
import com.quaronix.wepware.config.AppConfig;

/**
 * First-run introduction. Its start button records that the intro was seen, so SplashActivity
 * goes straight on next time, then opens the main screen when signed in and sign-in otherwise.
 */
public class IntroActivity extends AppCompatActivity {

    private Activity activity;
    private MaterialButton startButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Both the in-memory flag and the stored preference are set, so this run and the
                // next launch both skip the intro.
                AppConfig.mIsTutorialShown = false;
                AppConfig.mPrefs.edit().putBoolean("pref_key_show_tutorial", false).apply();

                if (AuthApi.checkLogin()) {
                    AppNavigator.goToMain(activity);
                } else {
                    AppNavigator.goToSignIn(activity);
                }
                // The intro is finished so that Back from the main or sign-in screen does not
                // return to it.
                finish();
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_intro);
            activity = this;

            startButton = findViewById(R.id.btn_intro_start);
            // A failure in layout or lookup is swallowed and leaves the button without a listener.
            startButton.setOnClickListener(clickListener);
        } catch (Exception e) {
        }
    }
}
