/*
 * Tests in-app purchases through BridgeUtil. It checks prices from the store's product list,
 * purchases that end canceled while BillingClient.paid is false, and a paid purchase that is
 * tracked as an order, reported owned and consumed only once. Results reach the game as bridge
 * script lines after the main looper idles.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingTest extends GameTest {

    @Test
    public void productPriceIsKnownOnlyForProductsTheStoreSells() {
        launch();
        assertEquals("₩5,900", BridgeUtil.getProductPrice("base_dia_02"));
        // A product the store does not sell has an empty price, not null.
        assertEquals("", BridgeUtil.getProductPrice("time_package_01"));
    }

    @Test
    public void unpaidPurchaseEndsCanceled() {
        launch();
        BridgeUtil.startBilling("base_dia_01", "order-1");
        idle();
        BridgeUtil.startBilling("no_such_product", "order-2");
        idle();

        assertEquals(Arrays.asList("onInappCanceled()", "onInappCanceled()"), game());
    }

    @Test
    public void nothingOwnedWhileUnpaid() {
        launch();
        BridgeUtil.checkPurchase();
        BridgeUtil.consumePurchase("token-1");
        idle();

        assertEquals(Collections.singletonList("onConsumeFailed('token-1')"), game());
    }

    @Test
    public void paidPurchaseIsTrackedOwnedAndConsumedOnce() {
        BillingClient.paid = true;
        launch();
        BridgeUtil.startBilling("base_dia_01", "order-1");
        idle();
        String success = game().get(0);
        assertTrue(success, success.startsWith("onInappSuccess('"));
        // The token is cut from between "onInappSuccess('" and the closing "')"; for example
        // "onInappSuccess('abc')" gives "abc".
        String token = success.substring("onInappSuccess('".length(), success.length() - 2);
        String order = logs("Airbridge").get(0);
        assertTrue(order, order.contains("category=airbridge.ecommerce.order.completed"));
        assertTrue(order, order.contains("value=1200.0") && order.contains("currency=KRW"));

        BridgeUtil.checkPurchase();
        idle();
        BridgeUtil.consumePurchase(token);
        idle();
        // After the first consume the token is no longer owned, so this second check and consume
        // end in onConsumeFailed.
        BridgeUtil.checkPurchase();
        BridgeUtil.consumePurchase(token);
        idle();

        List<String> after = game().subList(1, game().size());
        assertEquals(Arrays.asList("onConsumeExist('" + token + "')", "onConsumeSuccess('" + token + "')",
                "onConsumeFailed('" + token + "')"), after);
    }
}
