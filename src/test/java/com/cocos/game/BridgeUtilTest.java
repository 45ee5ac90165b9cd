package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.List;

public class BridgeUtilTest extends GameTest {

    @Test
    public void deepLinkOfTheLaunchIsKeptUntilAnotherLinkArrives() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/invite?inviter=ruka7")));

        JSONObject link = new JSONObject(BridgeUtil.getDeepLinkData());
        assertEquals("https://game.example/invite?inviter=ruka7", link.getString("uri"));
        assertEquals("ruka7", link.getString("inviter"));

        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("ruka7", new JSONObject(BridgeUtil.getDeepLinkData()).getString("inviter"));
    }

    @Test
    public void savedStringOutlivesTheActivity() throws Exception {
        launch();
        BridgeUtil.saveString("nickname", "Ruka");

        restartApp();
        launch();
        assertEquals("Ruka", BridgeUtil.loadString("nickname"));
        assertEquals("", BridgeUtil.loadString("never saved"));
    }

    @Test
    public void localPushIsScheduledAndCancelledByItsIdentifier() {
        launch();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();

        BridgeUtil.setLocalPush(3600, 7, "Energy full", "Come back");
        BridgeUtil.setLocalPush(3600, 7, "Energy full!", "Come back now");
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertTrue(Math.abs(scheduled.get(0).getTriggerAtMs() - now - 3600_000) < 5_000);
        assertEquals(7, shadowOf(scheduled.get(0).operation).getRequestCode());
        Intent alarm = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals("Energy full!", alarm.getStringExtra("title"));
        assertEquals("Come back now", alarm.getStringExtra("message"));

        BridgeUtil.cancelLocalPush(7);
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
