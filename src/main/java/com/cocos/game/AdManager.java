/*
 * Shows rewarded video ads for the Cocos game, trying AppLovin MAX first and falling back to Unity
 * Ads, and reports the outcome to the game's JavaScript. The class is a singleton: getInstance
 * captures the activity, and initAdManager must then start both networks before checkRewardAds or
 * showRewardAds are used. Network callbacks all funnel into onRewardAdComplete, which marks a
 * reward, and onRewardAdClosed, which sends onRewardAdComplete() and then onRewardAdClosed() to
 * the game thread. The fields showing, rewarded and showCount are shared by these paths. MAX
 * revenue callbacks are forwarded as ad impression events to Airbridge and Firebase Analytics.
 */
package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.event.Event;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/* 애드 매니저
 */

public class AdManager implements
        MaxRewardedAdListener,
        MaxAdRevenueListener {
    static private AdManager mInstance = null;
    static private String TAG = "AdManager";
    /**
     * Static flag shared by every Unity listener. It is set when a Unity ad finishes loading and
     * cleared when one starts showing, and it makes Unity the fallback in both checkRewardAds and
     * showRewardAds.
     */
    static private Boolean unityLoaded = false;

    /**
     * The activity is stored only when the instance is first created, and later calls ignore their
     * argument. The first caller must therefore pass a non-null activity, because initAdManager,
     * the UI-thread posts and revenue tracking all use mActivity.
     */
    public static AdManager getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new AdManager();
            if (activity != null) {
                mInstance.mActivity = activity;
            }
        }
        return mInstance;
    }

    private Activity mActivity = null;
    private MaxRewardedAd rewardedAd;
    /**
     * Counts MAX load and display failures together. onAdLoaded resets it to zero.
     */
    private int retryAttempt;
    public Boolean loaded = false;
    /**
     * Only logged here, and no code in this class changes it from "00".
     */
    public String adStatus = "00";
    private Boolean showing = false;  // 1회 지급후 리워드 동작 방지
    /**
     * Set by onRewardAdComplete and cleared by whichever of onRewardAdClosed or showRewardAds sees
     * it first, so the game receives onRewardAdComplete() once per reward.
     */
    private Boolean rewarded = false;
    /**
     * Counts show requests made while showing is true, so a stuck showing flag is released after a
     * few taps.
     */
    private Integer showCount = 0;
    private Boolean testMode = false;

    /**
     * Unity placement id used for every Unity load and show.
     */
    private String adUnitId = "Rewarded_Android";

    // 광고 리스너
    IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            Log.i(TAG, "UNITY AD LOADED_1");
            unityLoaded = true;
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Only logs, so unityLoaded stays false and the next checkRewardAds call posts another
            // load.
            Log.i(TAG, "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    // 광고 로드 여부 체크
    public String checkRewardAds(String adWay) {
        // adWay is only logged and does not affect the result.
        Log.i("ADManager", "AD RESULT " + adWay + "@@" + adStatus);

        // "02" means at least one network has an ad ready and "00" means neither does. For
        // example, if MAX is not ready and Unity is loaded, a MAX reload is posted and "02" is
        // returned.
        String ret = "00";
        if (rewardedAd.isReady()){
            ret = "02";
        } else {
            // APPLOVIN 대기 없고 즉시 재로딩
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            });
        }

        // Checked independently of MAX, so each network that is not ready gets its own reload.
        if (unityLoaded == false) {
            // 유니티 광고 다시 로딩
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityAds.load(adUnitId, loadListener);
                }
            });
        } else {
            ret = "02";
        }
        return ret;
    }

    // 처음 초기화 할때 동작
    void initAdManager() {
        // rewardedAd is assigned only here, so this must run once before checkRewardAds or
        // showRewardAds, which call it without a null check.
        Log.d("GDPR", "Ad MANAGER is loaded.");
        loaded = true;  // ad 로드 되었다고 응답

        // This object receives both the ad lifecycle and the revenue callbacks for the MAX ad.
        rewardedAd = MaxRewardedAd.getInstance("YOUR_MAX_AD_UNIT_ID", mActivity);
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        rewardedAd.loadAd();

        IUnityAdsInitializationListener initListener = new IUnityAdsInitializationListener() {

            @Override
            public void onInitializationComplete() {
                Log.i(TAG, "UNITY AD LOADED");
                // Unity's first load waits for initialization to complete. Later loads come from
                // checkRewardAds and the show listener.
                UnityAds.load( adUnitId, loadListener);
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

            }
        };

        // 유니티 광고 불러 오기
        UnityAds.initialize(mActivity.getApplicationContext(), "YOUR_UNITY_GAME_ID", testMode, initListener);
    }

    // 리워드 광고 보여주기
    public void showRewardAds(String adWay){
        // 상태 체크
        Log.i("ADManager", "AD RESULT " + adWay + "@@" + adStatus);
        // A reward that was marked but not yet delivered is sent to the game instead of starting a
        // new ad.
        if (rewarded) {
            // 지급 처리
            rewarded = false;
            final String script = String.format("onRewardAdComplete()");
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        // While an ad is showing, repeated requests are ignored. showCount goes 1 to 4 with early
        // returns, and on the fifth call it reaches 5, so the guard resets and a new show is
        // attempted.
        if (showing) {
            showCount++;
            Log.i("ADManager", "Showing : " + showCount);
            if (showCount < 5) {
                return;
            }
            showCount = 0;
            showing = false;
        }

        // MAX is preferred whenever it is ready. Unity is used only when MAX is not ready and a
        // Unity ad is loaded, and if neither is available the call does nothing.
        if (rewardedAd.isReady()) {
            showing = true;
            showCount = 0;
            rewardedAd.showAd();
        } else if (unityLoaded) {
            // This listener handles a single Unity show. Both the failure and completion paths
            // close the ad for the game and post a fresh load on the UI thread.
            IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    Log.e(TAG, "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                    onRewardAdClosed();
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityAds.load(adUnitId, loadListener);
                            }
                        });
                    }catch (Error err){}
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    // Clearing the flag here keeps the same Unity ad from being shown twice before
                    // it reloads.
                    unityLoaded = false;
                    Log.v(TAG, "onUnityAdsShowStart: " + placementId);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v(TAG, "onUnityAdsShowClick: " + placementId);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    Log.v(TAG, "onUnityAdsShowComplete: " + placementId);
                    // Only a fully watched ad grants the reward. Complete must run before Closed
                    // so that Closed sees rewarded and sends onRewardAdComplete. Closed and the
                    // next load happen either way.
                    if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        // 지급 처리
                        onRewardAdComplete();
                    }
                    onRewardAdClosed();
                    // 유니티 광고 재처리
                    try {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UnityAds.load(adUnitId, loadListener);
                            }
                        });
                    }catch (Error err){}

                }
            };

            // 광고 보여 주기
            Log.i(TAG, "UINTY AD START");
            try {
                // showing is set before the show call, so taps made while the ad opens hit the
                // guard above.
                showing = true;
                showCount = 0;
                UnityAds.show(mActivity, adUnitId, new UnityAdsShowOptions(), showListener);
            }catch (Error err){
                Log.i(TAG, err.toString());
            }
        }
    }

    // 광고 닫기
    public void onRewardAdClosed() {
        // Called after every show, whether it was rewarded, dismissed or failed, so the game
        // always receives onRewardAdClosed().
        showing = false;
        // The reward call is queued first, so the game thread runs onRewardAdComplete() before
        // onRewardAdClosed().
        if (rewarded) {
            rewarded = false;
            final String script = String.format("onRewardAdComplete()");
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CocosJavascriptJavaBridge.evalString(script);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        Log.e(TAG, "onRewardAdClosed()");
        final String script = String.format("onRewardAdClosed()");
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CocosJavascriptJavaBridge.evalString(script);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    // 광고 본 후 보상 함수
    public void onRewardAdComplete() {
        // This only marks the reward. Delivery to the game happens in onRewardAdClosed or at the
        // next showRewardAds call.
        showing = false;
        rewarded = true;
    }

    // 광고 리스너
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Rewarded ad is ready to be shown. rewardedAd.isReady() will now return 'true'
        Log.i(TAG, "MAX AD LOADED");
        // Reset retry attempt
        retryAttempt = 0;
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // Rewarded ad failed to load
        // Retry with exponentially higher delays, at most twice
        retryAttempt++;
        // Only the first two failures schedule a retry. Attempt 1 waits 2^1 = 2 s and attempt 2
        // waits 2^2 = 4 s; after that, reloads come only from onAdHidden or checkRewardAds.
        if (retryAttempt > 2) return;

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        try {
            // new Handler() binds to the looper of the thread running this callback, and the
            // delayed reload runs on that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }catch (Error err){}
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    /**
     * Closes for the game an ad dismissed without a reward, and preloads the next MAX ad as soon
     * as the current one is dismissed.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        // A rewarded ad has already closed in onUserRewarded.
        if (showing) onRewardAdClosed();
        // rewarded ad is hidden. Pre-load the next ad
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        // The game is told the ad closed, with no reward, before any retry is scheduled.
        onRewardAdClosed();
        // Reload the ad with exponentially higher delays, at most twice
        retryAttempt++;
        // This shares retryAttempt with onAdLoadFailed, so failures of either kind together use up
        // the two retries.
        if (retryAttempt > 2) return;

        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rewardedAd.loadAd();
                }
            }, delayMillis);
        }catch (Error err){}
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Rewarded ad was displayed and user should receive the reward
        Log.i(TAG, "MAX AD Rewarded");
        // Marking the reward and then closing sends both game calls right away and clears showing,
        // so the later onAdHidden does not close again.
        onRewardAdComplete();
        onRewardAdClosed();
    }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) {
        // Ad revenue paid. Use this callback to track user revenue.

        // Airbridge custom event tracking
        Event marketingEvent = new Event("airbridge.adImpression");

        // AppLovin partner data
        Map<String, Object> adImpressionPartnerData = new HashMap<>();
        // AppLovin impression details nested under adPartners.appLovin in the Airbridge semantic
        // attributes.
        adImpressionPartnerData.put("revenue", ad.getRevenue());
        adImpressionPartnerData.put("country_code", AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode());
        adImpressionPartnerData.put("network_name", ad.getNetworkName());
        adImpressionPartnerData.put("network_placement", ad.getNetworkPlacement());
        adImpressionPartnerData.put("adunit_identifier", ad.getAdUnitId());
        adImpressionPartnerData.put("creative_identifier", ad.getCreativeId());
        adImpressionPartnerData.put("placement", ad.getPlacement());

        // adPartners field
        Map<String, Object> adPartners = new HashMap<>();
        adPartners.put("appLovin", adImpressionPartnerData);

        // semanticAttributes
        Map<String, Object> semanticAttributes = new HashMap<>();
        semanticAttributes.put("adPartners", adPartners);
        semanticAttributes.put("currency", "USD");

        // Set parameters to create event
        marketingEvent.setAction(ad.getNetworkName());
        marketingEvent.setLabel(ad.getNetworkPlacement());
        marketingEvent.setValue(ad.getRevenue());
        marketingEvent.setSemanticAttributes(semanticAttributes);

        // Track marketing event
        Airbridge.trackEvent(marketingEvent);

        // Firebase custom event tracking
        double revenue = ad.getRevenue();

        // The same impression is also logged to Firebase as the standard ad_impression event, with
        // the revenue as value in USD.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "appLovin");
        params.putString(FirebaseAnalytics.Param.AD_SOURCE, ad.getNetworkName());
        params.putString(FirebaseAnalytics.Param.AD_FORMAT, ad.getFormat().getLabel());
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
        params.putDouble(FirebaseAnalytics.Param.VALUE, revenue);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");

        // Track event
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
    }
}
