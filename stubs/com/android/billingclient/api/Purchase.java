// Stand-in for the store's purchase: a() order id, b() purchase token, c() product ids,
// d() state (1 purchased).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private static final int PURCHASED = 1;

    private final String orderId;
    private final String purchaseToken;
    private final String productId;

    Purchase(String orderId, String purchaseToken, String productId) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }

    public String a() { return orderId; }

    public String b() { return purchaseToken; }

    public List<String> c() { return Collections.singletonList(productId); }

    public int d() { return PURCHASED; }
}
