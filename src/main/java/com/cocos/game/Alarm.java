/*
 * Schedules and cancels local notifications through AlarmManager, and also acts as the broadcast
 * receiver that shows each notification when its alarm fires. setLocalPush stores the title and
 * message in a broadcast intent keyed by an integer tag, and cancelLocalPush rebuilds the matching
 * PendingIntent from the same tag. Both need getInstance to have been called with a non-null
 * activity; otherwise they only log.
 */
package com.cocos.game;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Alarm extends BroadcastReceiver {

    private Activity mActivity = null;

    private static Alarm mInstance = null;

    /**
     * Unlike the instance itself, the activity is replaced on every call that passes a non-null
     * one.
     */
    public static Alarm getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new Alarm();
        }
        if (activity != null) {
            mInstance.mActivity = activity;
        }

        return mInstance;
    }

    /**
     * Runs when a scheduled alarm fires. It uses the title and message extras put on the intent by
     * setLocalPush and passes them to Message.showNotification with "local_push".
     */
    @Override
    public void onReceive(Context mContext, Intent intent) {
        String message = "";
        String title = "";

        try {
            // A missing extra yields null, which is still passed on to the notification.
            title = intent.getStringExtra("title");
            message = intent.getStringExtra("message");
        } catch (Exception e) {
            Log.d("Push Notification", "received error");
            e.printStackTrace();
        }
        Log.d("Push Notification", "received " + title + message);

        Message push = Message.getInstance();

        try {
            // Failures while showing the notification are logged and swallowed, so the receiver
            // never throws.
            push.showNotification(title, message, "local_push", mContext);
        } catch (Exception e) {
            Log.d("Push Notification", "set alarm error");
        }
    }

    /**
     * delay is in seconds from now. Casting to long before multiplying avoids int overflow:
     * 3,000,000 s × 1000 exceeds 2,147,483,647. For example, 3600 fires one hour later.
     */
    public void setLocalPush(int tag, int delay, String title, String msg) {
        if (mActivity == null) {
            Log.d("Push Notification", "no activity error");
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date when = new Date(System.currentTimeMillis() + ((long) delay * 1000));

        AlarmManager manager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(mActivity, Alarm.class);

        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("message", msg);

        // The tag is the PendingIntent request code, so scheduling again with the same tag updates
        // its extras and replaces the pending alarm instead of adding a second one.
        PendingIntent mSchedule = PendingIntent.getBroadcast(mActivity, tag, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long setTime = System.currentTimeMillis() + ((long) delay * 1000);
        Log.d("Push Notification", "set alarm in : " + sdf.format(when) + "/" + title + "/" + delay + "/" + tag + "/" + msg + "/" + setTime);

        try {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            manager.set(AlarmManager.RTC_WAKEUP, setTime, mSchedule);
        } catch (Exception e){
            Log.d("Push Notification", "set alarm error");
        }
    }

    public void cancelLocalPush(int tag) {
        if (mActivity == null) {
            Log.d("Push Notification", "no activity error");
            return;
        }
        Log.d("Push Notification", "cancel alarm in" + tag);
        AlarmManager manager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(mActivity, Alarm.class);

        // PendingIntent matching ignores extras, so the same component and tag find the alarm that
        // setLocalPush scheduled.
        PendingIntent mSchedule = PendingIntent.getBroadcast(mActivity, tag, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        try {
            manager.cancel(mSchedule);
        } catch (Exception e){

        }
    }
}
