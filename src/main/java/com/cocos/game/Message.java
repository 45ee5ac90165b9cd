/*
 * Receives Firebase Cloud Messaging pushes and turns them into system notifications that open
 * AppActivity. It also keeps the current registration token in a static field for other code to
 * read. The token comes either from the asynchronous fetch started when getInstance first builds
 * an instance, or from onNewToken when the platform issues a new one. Each incoming message goes
 * through onMessageReceived to showNotification. That method drops it when the app process is in
 * the foreground or the title or body is too short, otherwise it creates the channel named by the
 * tag and posts the notification. Callers of showNotification may pass a Context; with null, the
 * service itself supplies every context it needs.
 */
package com.cocos.game;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import icons.NotificationIcons;

public class Message extends FirebaseMessagingService {

    /**
     * Static so the value last written by initToken's callback or by onNewToken is seen through
     * the class itself. It stays empty until one of them has run.
     */
    static public String token = "";
    private static Message mInstance = null;
    private String TAG = "Push Notification";

    /**
     * Reports foreground only when the first running-process entry is this package with importance
     * IMPORTANCE_FOREGROUND. With a null context, this service's own context is used instead.
     */
    private boolean applicationInForeground(Context context) {
        ActivityManager activityManager = null;
        if ( context != null ) activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        else activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
        boolean isActivityFound = services.get(0).processName.equalsIgnoreCase(context != null ? context.getPackageName() : this.getPackageName());
        return isActivityFound && services.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /**
     * Creates the instance with a plain constructor rather than through the system, and starts the
     * token fetch only on that first call. Later calls return the same object without fetching
     * again.
     */
    public static Message getInstance() {
        if ( mInstance == null ) {
            mInstance = new Message();
            mInstance.initToken();
        }
        return mInstance;
    }

    private void initToken() {
        // The listener runs later, when the task completes, so token can still be empty right
        // after getInstance returns. On failure the field keeps whatever value it had.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        token = task.getResult();
                        Log.d("Push Notification", "token is generate : " + token);
                    }
                });
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("Push Notification", "check message : " + remoteMessage.getData().toString());

        try {
            // Data keys "title" and "message" are read; a missing key yields null, which
            // showNotification later rejects. A message carrying both a data and a notification
            // payload is shown twice, the second replacing the first because both use id 0.
            if ( remoteMessage.getData().size() > 0 ) {
                String aTitle = remoteMessage.getData().get("title");
                String aContent = remoteMessage.getData().get("message");
                showNotification( aTitle, aContent, "server_push", null);
            }

            if ( remoteMessage.getNotification() != null ) {
                showNotification( remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), "server_push", null);
            }
        } catch ( Exception e ) {
            Log.d("Push Notification", "show notification error", e);
        }
    }

    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        // Overwrites the shared static so readers of Message.token see the newly issued value.
        token = s;
    }

    public void showNotification(String title, String body, String tag, Context context) {
        Log.d("Push Notification", "message is arrived : " + title + body);

        if (applicationInForeground(context)) {
            Log.d("Push Notification", "app is foreground");
            return ;
        }

        // The null and empty checks run first so length() is never called on null. Both strings
        // must then have at least two characters: "Hi"/"OK" is shown, while "A" or null is logged
        // as a data error and dropped.
        boolean push = true;
        if (  title == null || body == null || title.equals("") || body.equals("") ) push = false;
        if ( push && ( title.length() <= 1 || body.length() <= 1 ) ) push = false;
        if ( !push ) {
            Log.d("Push Notification", "push data error");
            return ;
        }

        Log.d("Push Notification", "show push start");

        Intent intent = null;
        if ( context != null ) intent = new Intent(context, AppActivity.class);
        else intent = new Intent(this, AppActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent ip = null;
        int flag = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        if ( context != null ) ip = PendingIntent.getActivity(context, 0, intent, flag);
        else ip = PendingIntent.getActivity(this, 0, intent, flag);

        // 通知音を設定
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // 通知を出す
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context != null ? context : getApplicationContext(), tag)
                .setSmallIcon(NotificationIcons.smallIcon)
                .setSound(sound)
                .setAutoCancel(true)
                .setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
                .setOnlyAlertOnce( true )
                .setWhen(System.currentTimeMillis())
                .setContentIntent(ip)
                .setContentTitle( title )
                .setContentText( body );

        NotificationManager notificationManager = null;
        if ( context != null ) notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        else notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from API 26 on. The channel id is the tag ("server_push" from
        // onMessageReceived), the same id handed to the builder, so the notification lands in this
        // channel.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ) {  //8.0 Oreo以上
            NotificationChannel channel1 = new NotificationChannel(tag, "web_app", NotificationManager.IMPORTANCE_HIGH);
            channel1.setSound(sound, null);
            notificationManager.createNotificationChannel(channel1);
        }

        try {
            // Id 0 is used for every notification, so a new one replaces the one already shown
            // instead of adding another.
            notificationManager.notify(0, builder.build());
        } catch ( Exception e ) {
            Log.d("Push Notification", "show message error : " + e.getMessage());
        }

        NotificationManagerCompat.from(context != null ? context : this).areNotificationsEnabled();
    }
}
