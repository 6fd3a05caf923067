/*
 * Keeps this device's FCM registration token on the server and handles incoming FCM data messages.
 * checkFCMToken fetches the current token and passes it to sendRegistrationTokenToServer only when
 * it differs from the one saved in preferences. onNewToken sends each refreshed token directly.
 * Both need AppConfig.mDeviceId to be set. onMessageReceived reports an opened memo when the
 * payload names one, then forwards every data entry to GCMIntentService.
 */
package com.quaronix.wepware;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaronix.wepware.api.MessageApi;
import com.quaronix.wepware.config.AppConfig;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FCMIntentService extends FirebaseMessagingService {
    public static final String TAG = "FCMIntentService";

    public static void checkFCMToken(final Activity activity) {
        // fcm registration
        if (AppConfig.mDeviceId == null) {
            return;
        }

        // The listener sends on a background thread: a request on the main thread fails.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(AsyncTask.THREAD_POOL_EXECUTOR, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();

                        // 저장된 토큰과 다를 때만 서버에 등록한다
                        if (!(AppConfig.mPrefs.contains("pref_key_google_c2dm_reg_id") && TextUtils.equals(AppConfig.mPrefs.getString("pref_key_google_c2dm_reg_id", ""), token))) {
                            // A missing saved token counts as different, so a device without one
                            // always registers.
                            sendRegistrationTokenToServer(token);
                        }
                    }
                });
    }

    /**
     * Sends the device profile and the token as a sign_in action. The token is saved to AppConfig
     * and, with a synchronous commit, to preferences before the request; checkFCMToken compares
     * later tokens against that saved value. A null token or a missing device id sends nothing,
     * and any exception is swallowed.
     */
    public static void sendRegistrationTokenToServer(final String token) {
        if (AppConfig.mDeviceId == null) {
            return;
        }
        try {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("user_idx", AppConfig.mUserIdx));
            params.add(new BasicNameValuePair("device_id", AppConfig.mDeviceId));
            params.add(new BasicNameValuePair("apk_ver", AppConfig.APP_VER));
            params.add(new BasicNameValuePair("sdk_int", Integer.toString(Build.VERSION.SDK_INT)));
            params.add(new BasicNameValuePair("device_model", Build.MODEL));
            params.add(new BasicNameValuePair("manufacturer", Build.MANUFACTURER));
            if (token != null) {
                AppConfig.mGoogleC2dmRegId = token;
                AppConfig.mPrefs.edit().putString("pref_key_google_c2dm_reg_id", token).commit();
                params.add(new BasicNameValuePair("action", "sign_in"));
                params.add(new BasicNameValuePair("c2dm_reg_id", token));
                new MessageApi().sendGCMRegId(params);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        String idx = "";
        String type = "";
        Map<String, String> data = remoteMessage.getData();
        if (data.size() > 0) {
            // The data entries memoidx and type name the memo.
            if (data.containsKey("memoidx")) {
                // type is read only alongside memoidx and is null if the payload lacks it.
                idx = data.get("memoidx");
                type = data.get("type");
            }
        }
        // idx stays empty without memoidx, and then the memo report is skipped.
        if (idx.length() > 0) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("memoidx", idx));
            params.add(new BasicNameValuePair("memotype", type));
            // FirebaseMessagingService calls onMessageReceived off the main thread, so this
            // request may block here.
            new MessageApi().openMemoItem(params);
        }

        // The data entries are the push extras GCMIntentService reads; it makes the notification.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(this, GCMIntentService.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        startService(intent);
    }

    // fcm token이 업데이트 될경우
    @Override
    public void onNewToken(String token) {
        // Sent without comparing against the saved token, unlike checkFCMToken.
        sendRegistrationTokenToServer(token);
    }
}
