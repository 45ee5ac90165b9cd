// Stand-in for the store's billing client. An unpaid store: connecting answers OK; product
// details come from catalog.tsv beside this file; a launched purchase answers OK, then
// user-canceled; nothing is owned, so a consume finds no item. Every answer is posted to the main
// looper, as the store answers over time.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1, OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;
    }

    /** The store answers purchases as paid only when a test sets this. */
    public static boolean paid = false;

    private static final Map<String, ProductDetails> catalog = readCatalog();
    private static final List<Purchase> owned = new ArrayList<>();

    private PurchasesUpdatedListener purchasesUpdatedListener;

    private static Map<String, ProductDetails> readCatalog() {
        Map<String, ProductDetails> products = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) continue;
                String[] column = line.split("\t");
                products.put(column[0], new ProductDetails(column[0], column[3], Long.parseLong(column[1]), column[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return products;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The context is ignored here, whereas Play Billing uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() { return this; }

        /**
         * Nothing is checked here, whereas Play Billing's build() throws when no listener was set.
         */
        public BillingClient build() { return client; }
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.i(TAG, "connect");
        // Always answers OK in this stub, and onBillingServiceDisconnected is never called, unlike
        // Play Billing, which reports a lost connection.
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            if (catalog.containsKey(product.productId)) found.add(catalog.get(product.productId));
        }
        Log.i(TAG, "product details: " + found.size() + " of " + params.products.size() + " known");
        post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /**
     * No purchase screen is shown and the activity is ignored here, whereas Play Billing shows its
     * own purchase UI over that activity.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.products.get(0).productDetails;
        Log.i(TAG, "purchase " + product.getProductId() + " for " + params.accountId + (paid ? ": paid" : ": unpaid"));
        post(() -> {
            if (!paid) {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), product.getProductId());
            owned.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        Log.i(TAG, "owned " + params.productType + ": " + purchases.size());
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        Log.i(TAG, "consume " + params.purchaseToken + (consumed ? "" : ": not owned"));
        int responseCode = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        post(() -> listener.onConsumeResponse(new BillingResult(responseCode), params.purchaseToken));
    }
}
