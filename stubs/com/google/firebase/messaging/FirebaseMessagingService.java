// Stand-in for Firebase Cloud Messaging's service: each start intent is one message delivered,
// its extras the message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(new RemoteMessage(intent.getExtras()));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Never called here; FCM calls it on token refresh.
     */
    public void onNewToken(String token) {
    }
}
