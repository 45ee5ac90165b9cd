/*
 * Base class for the app's tests. Before each test it returns the app's statics and the library
 * classes' switches to their starting state. launch builds AppActivity through its whole start-up
 * and idles the main looper. Tests read results back only through Robolectric's log, so the tags
 * used here must match those the libraries and bridge log under.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Launches AppActivity as Android does. Robolectric keeps static fields from one test to the next,
 * so each test first clears the app's singletons and the stand-ins' memory.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void clearMemory() throws Exception {
        restartApp();
        // A new ConsentInformation replaces any consent a previous test gave.
        field(UserMessagingPlatform.class, "consentInformation").set(null, new ConsentInformation());
        field(GoogleSignIn.class, "lastSignedInAccount").set(null, null);
        AccessToken.setCurrentAccessToken(null);
        ((Collection<?>) field(UnityAds.class, "readyPlacements").get(null)).clear();
        // The switches go back to a user who watches ads to the end and a store that takes no
        // payment.
        UnityAds.userEnds = UnityAds.UnityAdsShowCompletionState.COMPLETED;
        MaxRewardedAd.userWatchesToEnd = true;
        ((Collection<?>) field(BillingClient.class, "owned").get(null)).clear();
        BillingClient.paid = false;
    }

    /** What a new process of the app starts from; the device and the stand-ins keep theirs. */
    protected static void restartApp() throws Exception {
        // Each class listed must declare a static field named mInstance; if one is renamed,
        // getDeclaredField throws and every test fails in its setup.
        for (Class<?> type : new Class<?>[] {BridgeUtil.class, AdManager.class, InAppBilling.class, FacebookSdk.class, Message.class, Alarm.class}) {
            field(type, "mInstance").set(null, null);
        }
        BridgeUtil.adManager = null;
        BridgeUtil.consentInformation = null;
        BridgeUtil.googleAuthToken = "";
        BridgeUtil.deepLinkURL = "";
        BridgeUtil.deepLinkInviter = "";
        Message.token = "";
        // unityLoaded is static too, so it is cleared here or a previous launch's value would
        // carry over.
        field(AdManager.class, "unityLoaded").set(null, false);
    }

    static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds private fields, but only those declared on that class itself, not
        // inherited ones.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    protected AppActivity launch(Intent intent) {
        // The intent is pointed at AppActivity explicitly because a VIEW or MAIN intent alone
        // names no component.
        intent.setClass(RuntimeEnvironment.getApplication(), AppActivity.class);
        // setup runs create, start, postCreate, resume and visible, so onCreate and the consent
        // request both run before idle.
        controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected AppActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the stand-in named by tag has logged, in order. */
    protected static List<String> logs(String tag) {
        // Only the message text is kept; the level and any exception are dropped.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The scripts that have reached the game, in order. */
    protected static List<String> game() {
        // Script calls sent to the game are logged under the bridge's tag, so each entry is one
        // call such as onRewardAdClosed().
        return logs("CocosJavascriptJavaBridge");
    }
}
