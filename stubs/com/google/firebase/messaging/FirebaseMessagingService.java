// Stands in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService: the
// base of the app's FCMIntentService. As the platform delivers them, a MESSAGING_EVENT intent
// becomes onMessageReceived and a NEW_TOKEN intent (extra "token") onNewToken, on a background
// thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Each intent gets its own thread, so deliveries may overlap, unlike Firebase's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                } else if ("com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
                    onNewToken(intent.getStringExtra("token"));
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
