// Stand-in for Unity Ads: a network that always fills. Callbacks are posted to the main looper, as
// the network answers over time.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class UnityAds {
    private static final String TAG = "UnityAds";

    /**
     * These error enums hold no values here, unlike Unity Ads.
     */
    public enum UnityAdsInitializationError {}
    public enum UnityAdsLoadError {}
    public enum UnityAdsShowError { NOT_READY }
    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }

    /** How the user leaves each ad shown: watched to the end unless set otherwise. */
    public static UnityAdsShowCompletionState userEnds = UnityAdsShowCompletionState.COMPLETED;

    private static final Set<String> readyPlacements = new HashSet<>();

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        Log.i(TAG, "initialize " + gameId + " testMode=" + testMode);
        // Initialization always succeeds here, unlike Unity Ads, which can fail.
        post(listener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        Log.i(TAG, "load " + placementId);
        post(() -> {
            readyPlacements.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        });
    }

    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        boolean ready = readyPlacements.remove(placementId);
        Log.i(TAG, "show " + placementId + (ready ? ", the user ends it " + userEnds : ": not ready"));
        post(() -> {
            // A show fails here only when no load came first for that placement, and the click
            // callback is never called.
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "no ad loaded");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, userEnds);
        });
    }
}
