/*
 * Tests local and server push notifications. An alarm set through BridgeUtil fires a notification,
 * a delivery to the Message service shows its payload and opens AppActivity when tapped, a new
 * push token replaces the old one, and the notification permission is requested only when missing.
 * appInBackground makes the app look cached to the activity manager, since the rules test shows
 * that nothing is posted before it is called.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

public class PushTest extends GameTest {

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void appInBackground() {
        // The process carries the app's package name, so a lookup of running processes finds this
        // one, and its importance is set to cached.
        RunningAppProcessInfo process = new RunningAppProcessInfo(context().getPackageName(), 1, null);
        process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private static List<Notification> notifications() {
        // notificationRules expects the count to stay at one after a second notice, so each notice
        // replaces the one before it.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static void assertShown(String channel, String title, String body) {
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(channel, notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(body, notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localPushFiresANotification() throws Exception {
        launch();
        appInBackground();
        BridgeUtil.setLocalPush(60, 7, "Energy full", "Come back");

        // The alarm's PendingIntent is sent by hand, as the alarm manager would send it at the
        // trigger time, and idling lets what it starts post the notification.
        shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        idle();
        assertShown("local_push", "Energy full", "Come back");
    }

    @Test
    public void serverPushShowsEachPayloadAndOpensTheGame() throws Exception {
        appInBackground();
        // The delivery carries both the plain title and message extras and the gcm.notification
        // fields. The test expects the plain pair in the log and the gcm pair on the notification.
        Intent delivery = new Intent().putExtra("title", "Gift").putExtra("message", "A gift waits")
                .putExtra("gcm.notification.title", "Sale").putExtra("gcm.notification.body", "Half price");
        // startCommand passes the delivery intent to the service as a real start would.
        Robolectric.buildService(Message.class, delivery).create().startCommand(0, 1);

        List<String> arrived = logs("Push Notification");
        // The title and message are logged joined with no separator.
        assertTrue(arrived.toString(), arrived.contains("message is arrived : GiftA gift waits"));
        assertShown("server_push", "Sale", "Half price");
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // Tapping the notification opens AppActivity.
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void pushTokenIsReplacedByANewOne() {
        launch();
        // This service instance is created apart from the activity, yet BridgeUtil returns the
        // token it received, because Message.token is static.
        Robolectric.buildService(Message.class).create().get().onNewToken("token-2");
        assertEquals("token-2", BridgeUtil.getPushToken());
    }

    @Test
    public void notificationPermissionIsAskedOnlyWhenMissing() {
        launch();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BridgeUtil.checkPushNotification();
        // With the permission granted no request is made, so the last requested permission stays
        // null.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BridgeUtil.checkPushNotification();
        // Once the permission is denied, the request goes out with request code 103.
        assertEquals(103, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void notificationRules() {
        Message push = Message.getInstance();
        // Before appInBackground the app does not count as in the background, and nothing is
        // posted.
        push.showNotification("Hi", "Yo", "local_push", context());
        assertTrue(notifications().isEmpty());

        appInBackground();
        // Null, empty and one-character titles or bodies are all refused, so "Hi" and "Yo" pass
        // while "H" and "Y" do not.
        String[][] refused = {{null, "Yo"}, {"Hi", null}, {"", "Yo"}, {"Hi", ""}, {"H", "Yo"}, {"Hi", "Y"}};
        for (String[] message : refused) push.showNotification(message[0], message[1], "local_push", context());
        assertTrue(notifications().isEmpty());

        push.showNotification("Hi", "Yo", "local_push", context());
        assertShown("local_push", "Hi", "Yo");
        push.showNotification("Ho", "Ya", "server_push", context());
        assertShown("server_push", "Ho", "Ya");
    }
}
