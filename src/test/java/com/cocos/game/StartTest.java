/*
 * Calls launch() and then checks that BridgeUtil reports a product price, a consent answer, a
 * loaded rewarded ad, a daily reward-ad answer, and the same push token that FirebaseMessaging
 * gives.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;

public class StartTest extends GameTest {

    @Test
    public void launchingJoinsBillingConsentAdsAndPush() {
        launch();

        assertEquals("₩1,200", BridgeUtil.getProductPrice("base_dia_01"));
        assertEquals("01", BridgeUtil.getGDPR());
        assertTrue(BridgeUtil.adManager.loaded);
        assertEquals("02", BridgeUtil.checkRewardAd("daily"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), BridgeUtil.getPushToken());
    }
}
