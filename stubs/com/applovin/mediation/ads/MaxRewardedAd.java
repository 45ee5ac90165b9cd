// Stand-in for AppLovin MAX's rewarded ad: a network that always fills. Callbacks are posted to
// the main looper, as the network answers over time.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private static final String TAG = "MaxRewardedAd";
    /** What the stand-in network pays for one impression, in USD. */
    private static final double REVENUE_PER_IMPRESSION = 0.01;
    /** Whether the user watches each ad shown to its end and earns the reward, or closes it early. */
    public static boolean userWatchesToEnd = true;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;

    private MaxRewardedAd(String adUnitId) { this.adUnitId = adUnitId; }

    /**
     * Returns a new object on each call here, whereas MAX returns one shared instance per ad unit
     * id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) { this.listener = listener; }

    public void setRevenueListener(MaxAdRevenueListener listener) { this.revenueListener = listener; }

    /**
     * Loading never fails in this stub, whereas MAX calls onAdLoadFailed when no network fills.
     */
    public void loadAd() {
        Log.i(TAG, "loadAd " + adUnitId);
        handler.post(() -> {
            readyAd = new MaxAd(adUnitId, REVENUE_PER_IMPRESSION);
            listener.onAdLoaded(readyAd);
        });
    }

    public boolean isReady() { return readyAd != null; }

    public void showAd() {
        MaxAd ad = readyAd;
        readyAd = null;
        Log.i(TAG, "showAd " + adUnitId + (ad == null ? ": nothing ready" : userWatchesToEnd ? "" : ", the user closes it early"));
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError());
                return;
            }
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            if (userWatchesToEnd) listener.onUserRewarded(ad, new MaxReward());
            listener.onAdHidden(ad);
        });
    }
}
