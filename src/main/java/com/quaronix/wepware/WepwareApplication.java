package com.quaronix.wepware;

import android.app.Application;

import androidx.work.Configuration;

import com.quaronix.wepware.config.AppConfig;

/**
 * Loads the stored preferences before the first screen reads AppConfig.mPrefs. It also gives
 * WorkManager its configuration, so MultiUploadService's WorkManager.getInstance initializes it on
 * first use; WorkManager's own start-up provider is not in the manifest.
 */
public class WepwareApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.initPreferences(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // Default settings. WorkManager asks for them when it initializes on first use.
        return new Configuration.Builder().build();
    }
}
