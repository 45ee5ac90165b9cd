/*
 * Tests BridgeUtil's device helpers as the game sees them: deep-link data kept from the launch
 * intent, saved strings, local push alarms, locale, analytics and attribution events, the device
 * ID, sharing, mail and the clipboard. Each test launches AppActivity and checks what
 * Robolectric's shadows recorded, such as started intents, scheduled alarms, clipboard contents or
 * log lines.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.List;

public class BridgeUtilTest extends GameTest {

    @Test
    public void deepLinkOfTheLaunchIsKeptUntilAnotherLinkArrives() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?inviter=ruka7")));

        // The link comes back as JSON holding the full uri and the inviter query parameter.
        JSONObject link = new JSONObject(BridgeUtil.getDeepLinkData());
        assertEquals("https://game.example/invite?inviter=ruka7", link.getString("uri"));
        assertEquals("ruka7", link.getString("inviter"));

        // A MAIN intent carries no data, so the kept link is not replaced.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("ruka7", new JSONObject(BridgeUtil.getDeepLinkData()).getString("inviter"));
    }

    @Test
    public void savedStringOutlivesTheActivity() throws Exception {
        launch();
        BridgeUtil.saveString("nickname", "Ruka");

        // Restarting clears the app's static state but not what the device stored, so the value
        // has to come from storage.
        restartApp();
        launch();
        assertEquals("Ruka", BridgeUtil.loadString("nickname"));
        // A key that was never saved loads as an empty string.
        assertEquals("", BridgeUtil.loadString("never saved"));
    }

    @Test
    public void localPushIsScheduledAndCancelledByItsIdentifier() {
        launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();

        BridgeUtil.setLocalPush(3600, 7, "Energy full", "Come back");
        // Scheduling again with the same identifier replaces the first alarm, so one alarm
        // remains, and it carries the newer title and message.
        BridgeUtil.setLocalPush(3600, 7, "Energy full!", "Come back now");
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // 3600 seconds become a trigger 3,600,000 ms after now, with 5 s of slack for the test's
        // own running time.
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - now - 3600_000) < 5_000);
        // The identifier becomes the PendingIntent's request code, and cancelLocalPush(7) below
        // uses the same identifier to remove the alarm.
        assertEquals(7, shadowOf(scheduled.get(0).operation).getRequestCode());
        Intent alarm = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Energy full!", alarm.getStringExtra("title"));
        assertEquals("Come back now", alarm.getStringExtra("message"));

        BridgeUtil.cancelLocalPush(7);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void languageAndCountryAreTheDeviceLocale() {
        launch();
        assertEquals("ko", BridgeUtil.getLanguage());
        assertEquals("KR", BridgeUtil.getCountry());
    }

    @Test
    public void gaEventCarriesTheJsonValuesAsStrings() {
        launch();
        BridgeUtil.sendGAEvent("stage_clear", "{\"stage\":3}");
        BridgeUtil.sendGAEvent("broken", "{\"stage\":");

        // JSON that fails to parse still logs the event, with an empty bundle.
        assertEquals(Arrays.asList("logEvent stage_clear Bundle[{stage=3}]", "logEvent broken Bundle[{}]"), logs("FirebaseAnalytics"));
    }

    @Test
    public void mmpEventsAreTrackedForTheirUser() {
        launch();
        // The attributes arrive as a JSON string that is itself quoted and escaped, and the userId
        // inside becomes the tracked user before the event is sent.
        BridgeUtil.mmpEvent("stage_clear", "\"{\\\"userId\\\":\\\"u42\\\",\\\"stage\\\":3}\"");
        BridgeUtil.mmpEvent("register", "");
        BridgeUtil.mmpEvent("login", "");

        List<String> tracked = logs("Airbridge");
        assertEquals("user id u42", tracked.get(0));
        // The event name becomes the category, with an empty action and label and a value of 0;
        // every attribute, userId included, is a custom attribute.
        assertEquals("trackEvent {category=stage_clear, action=, label=, value=0, customAttributes={stage=3, userId=u42}} user=u42", tracked.get(1));
        // register and login map to the standard signup and signin categories, still for the user
        // u42 set earlier.
        assertEquals("trackEvent {category=airbridge.user.signup} user=u42", tracked.get(2));
        assertEquals("trackEvent {category=airbridge.user.signin} user=u42", tracked.get(3));
    }

    @Test
    public void deviceIdIsTheAndroidId() throws Exception {
        launch();
        // Robolectric's device has no ANDROID_ID, and the test expects an empty string rather than
        // null.
        assertEquals("", BridgeUtil.getDeviceID());

        restartApp();
        // The ID is set before the relaunch because AppActivity reads ANDROID_ID only in onCreate.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        launch();
        assertEquals("9774d56d682e549c", BridgeUtil.getDeviceID());
    }

    @Test
    public void linksAreSharedThroughAChooser() {
        launch();
        BridgeUtil.shareLinkFacebook("https://game.example/i/7");
        // The share intent is wrapped in a chooser, so the test reads it from EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://game.example/i/7", share.getStringExtra(Intent.EXTRA_TEXT));

        BridgeUtil.showShareWidget("https://game.example/i/7");
        Intent widget = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, widget.getAction());
        // The widget adds a subject, ends its text with the link and puts the link in an HTML
        // anchor.
        assertFalse(widget.getStringExtra(Intent.EXTRA_SUBJECT).isEmpty());
        assertTrue(widget.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://game.example/i/7"));
        assertTrue(widget.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("href=\"https://game.example/i/7\""));
    }

    @Test
    public void infoMailGoesToTheInfoAddress() {
        launch();
        BridgeUtil.sendInfoMail("bug");

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject is the fixed bracketed prefix followed by the given text.
        assertEquals("[custom info]bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void copiedTextIsOnTheClipboard() {
        launch();
        BridgeUtil.copyText("RUKA-7");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("RUKA-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
