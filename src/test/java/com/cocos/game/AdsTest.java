/*
 * Tests the rewarded-ad flow through BridgeUtil's static calls, made as the game makes them:
 * consent at start, readiness checks, MAX ads with Unity ads as the fallback, rewards and closes
 * sent back to the game, revenue tracking and MAX load retries. Each test drives the main looper
 * by hand, so ad callbacks posted to it run only on idle or runOneTask. The assertions count the
 * lines that the libraries and the game bridge logged.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

public class AdsTest extends GameTest {
    private static final String MAX_UNIT = "YOUR_MAX_AD_UNIT_ID";

    /**
     * Counts exact log lines for one tag, so a message with an added suffix, such as ", the user
     * closes it early", is not counted.
     */
    private static int count(String tag, String message) {
        return Collections.frequency(logs(tag), message);
    }

    /** Shows the ready MAX ad to its end, while the next MAX ad is still loading. */
    private static void showMaxAndKeepNextLoading() {
        BridgeUtil.showRewardAd("daily");
        // Only one queued task runs, which is enough to end the shown ad; tasks behind it, such as
        // the finished reload, stay pending, so the next show finds no MAX ad ready.
        shadowOf(getMainLooper()).runOneTask();
    }

    /** Launches with a frame of the game queued ahead of the answers that start-up asks for. */
    private void launchWithFirstFrame(Runnable frame) {
        // The frame is posted before launch, so it sits ahead of anything start-up posts and runs
        // first when launch idles the looper.
        new Handler(getMainLooper()).post(frame);
        launch();
    }

    @Test
    public void consentStartsTheAdManagerOnce() {
        String[] firstFrame = new String[2];
        launchWithFirstFrame(() -> {
            firstFrame[0] = BridgeUtil.getGDPR();
            firstFrame[1] = BridgeUtil.checkRewardAd("daily");
            BridgeUtil.showRewardAd("daily");
        });
        // In that first frame consent had not been given yet ("00"), the check answered "03", and
        // the show it requested logged no showAd line.
        assertEquals("00", firstFrame[0]);
        assertEquals("03", firstFrame[1]);

        // After start-up consent reads "01". Resetting it and idling must not start a second ad
        // manager, so the manager and request lines each appear exactly once.
        assertEquals("01", BridgeUtil.getGDPR());
        BridgeUtil.resetGDPR();
        idle();
        assertEquals(1, count("GDPR", "Ad MANAGER is loaded."));
        assertEquals(1, count("GDPR", "AA CAN REQUEST ADS"));
        assertEquals(0, count("MaxRewardedAd", "showAd " + MAX_UNIT));
        // Nothing reached the game, not even a close for the show requested before consent.
        assertTrue(game().isEmpty());
    }

    @Test
    public void checkRewardAdAsksBothNetworksAgainWhenNeitherIsReady() throws Exception {
        launch();
        restartApp();
        // The first launch is only there to be thrown away; clearing the log makes the counts
        // below cover the second launch alone.
        ShadowLog.clear();
        String[] firstFrame = new String[1];
        launchWithFirstFrame(() -> firstFrame[0] = BridgeUtil.checkRewardAd("daily"));

        assertEquals("00", firstFrame[0]);
        // One load each from the manager's start, one each from the check.
        assertEquals(2, count("MaxRewardedAd", "loadAd " + MAX_UNIT));
        assertEquals(2, count("UnityAds", "load Rewarded_Android"));
        // By now launch has idled the looper and the queued loads have finished, so the same check
        // reports "02".
        assertEquals("02", BridgeUtil.checkRewardAd("daily"));
    }

    @Test
    public void maxAdRewardsTheGameAndTracksItsRevenue() {
        launch();
        BridgeUtil.showRewardAd("daily");
        idle();

        // A watched MAX ad sends the reward before the close, and the first Airbridge and Firebase
        // lines are that ad's impression at 0.01 USD.
        assertEquals(Arrays.asList("onRewardAdComplete()", "onRewardAdClosed()"), game());
        String impression = logs("Airbridge").get(0);
        assertTrue(impression, impression.contains("category=airbridge.adImpression"));
        assertTrue(impression, impression.contains("revenue=0.01"));
        // The country is expected to come from the device's default locale.
        assertTrue(impression, impression.contains("country_code=" + Locale.getDefault().getCountry()));
        String firebase = logs("FirebaseAnalytics").get(0);
        assertTrue(firebase, firebase.startsWith("logEvent ad_impression"));
        assertTrue(firebase, firebase.contains("value=0.01") && firebase.contains("currency=USD"));
    }

    @Test
    public void unityAdStandsInWhenNoMaxAdIsReady() {
        launch();
        showMaxAndKeepNextLoading();
        // With the MAX reload still queued, this second show falls to Unity, which must also send
        // a reward and then a close.
        BridgeUtil.showRewardAd("daily");
        idle();

        assertEquals(1, count("UnityAds", "show Rewarded_Android, the user ends it COMPLETED"));
        assertEquals(Arrays.asList("onRewardAdComplete()", "onRewardAdClosed()", "onRewardAdComplete()", "onRewardAdClosed()"), game());
    }

    @Test
    public void skippedUnityAdGivesNoReward() {
        // Set before launch so that Unity's show reports a skip.
        UnityAds.userEnds = UnityAds.UnityAdsShowCompletionState.SKIPPED;
        launch();
        showMaxAndKeepNextLoading();
        BridgeUtil.showRewardAd("daily");
        idle();

        assertEquals(1, count("UnityAds", "show Rewarded_Android, the user ends it SKIPPED"));
        // A skipped Unity ad sends only the close. The next show goes back to MAX, whose reload
        // has run by now, which makes the second showAd line.
        assertEquals(Arrays.asList("onRewardAdComplete()", "onRewardAdClosed()", "onRewardAdClosed()"), game());
        BridgeUtil.showRewardAd("daily");
        assertEquals(2, count("MaxRewardedAd", "showAd " + MAX_UNIT));
    }

    @Test
    public void maxAdClosedEarlyGivesNoRewardButCloses() {
        // The MAX ad ends early, so the game gets only the close, and the next show still uses
        // MAX.
        MaxRewardedAd.userWatchesToEnd = false;
        launch();
        BridgeUtil.showRewardAd("daily");
        idle();

        assertEquals(Collections.singletonList("onRewardAdClosed()"), game());
        BridgeUtil.showRewardAd("daily");
        assertEquals(2, count("MaxRewardedAd", "showAd " + MAX_UNIT + ", the user closes it early"));
    }

    @Test
    public void adThatFailsToShowStillCloses() throws Exception {
        launch();
        showMaxAndKeepNextLoading();
        ((Collection<?>) field(UnityAds.class, "readyPlacements").get(null)).clear();
        BridgeUtil.showRewardAd("daily");
        idle();
        assertEquals(1, count("UnityAds", "show Rewarded_Android: not ready"));
        // A MAX display failure reported to the manager also ends in a close, so each of the three
        // shows closes exactly once.
        BridgeUtil.adManager.onAdDisplayFailed(null, new MaxError());
        idle();

        assertEquals(Arrays.asList("onRewardAdComplete()", "onRewardAdClosed()", "onRewardAdClosed()", "onRewardAdClosed()"), game());
    }

    @Test
    public void adStatusShowsInTheNextLogLine() {
        launch();
        // The status set here appears in the very next AD RESULT line, joined to the placement by
        // "@@".
        BridgeUtil.setAdStatus("05");
        BridgeUtil.checkRewardAd("daily");
        assertEquals(1, count("ADManager", "AD RESULT daily@@05"));
    }

    @Test
    public void requestsWhileAnAdShowsAreIgnoredUntilTheFifth() {
        launch();
        BridgeUtil.showRewardAd("daily");
        // Four more requests while the first ad is showing are counted, the fourth logged as
        // "Showing : 4", and none of them reaches Unity.
        for (int call = 1; call <= 4; call++) BridgeUtil.showRewardAd("daily");
        assertEquals(1, count("ADManager", "Showing : 4"));
        assertEquals(0, count("UnityAds", "show Rewarded_Android, the user ends it COMPLETED"));

        // The fifth request while an ad shows goes through, and Unity serves it.
        BridgeUtil.showRewardAd("daily");
        assertEquals(1, count("UnityAds", "show Rewarded_Android, the user ends it COMPLETED"));
    }

    @Test
    public void pendingRewardIsDeliveredInsteadOfANewShow() {
        launch();
        // A reward reported while no ad is showing is held, and the next show request delivers it
        // instead of showing an ad.
        BridgeUtil.adManager.onRewardAdComplete();
        BridgeUtil.showRewardAd("daily");
        idle();

        assertEquals(Collections.singletonList("onRewardAdComplete()"), game());
        assertEquals(0, count("MaxRewardedAd", "showAd " + MAX_UNIT));
    }

    @Test
    public void failedMaxLoadRetriesAfterTwoThenFourSecondsThenNoMore() {
        launch();
        // Three failures arrive at once, yet the test expects only two retries: one at 2000 ms,
        // one 2000 ms after that, and none in the following minute.
        for (int failure = 1; failure <= 3; failure++) BridgeUtil.adManager.onAdLoadFailed(MAX_UNIT, new MaxError());

        // 1999 ms leaves the first retry pending; the single extra millisecond reaches 2000 and
        // fires it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, count("MaxRewardedAd", "loadAd " + MAX_UNIT));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, count("MaxRewardedAd", "loadAd " + MAX_UNIT));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(3, count("MaxRewardedAd", "loadAd " + MAX_UNIT));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(3, count("MaxRewardedAd", "loadAd " + MAX_UNIT));
    }
}
