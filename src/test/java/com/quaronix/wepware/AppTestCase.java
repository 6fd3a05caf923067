package com.quaronix.wepware;

import com.quaronix.wepware.api.ApiHttpClient;
import com.quaronix.wepware.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * Each test gets a fresh server replacement with api.url pointing at it, and starts signed out:
 * the app keeps its session in static fields and the one HTTP client, which outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.start();
        System.setProperty("api.url", server.url());
        ApiHttpClient.getInstance().removeAllCookies();
        AppConfig.mUserId = null;
        AppConfig.mUserIdx = null;
        AppConfig.mUserName = null;
        AppConfig.mUserPasswdHashKey = null;
        AppConfig.mUserProfileImgUrl = null;
        AppConfig.mPassword = null;
    }

    @After
    public void stopServer() {
        System.clearProperty("api.url");
        server.stop();
    }
}
