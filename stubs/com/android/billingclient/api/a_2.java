// Stand-in for the store's billing client, under the names the game calls. An unpaid store:
// connecting answers OK; product details come from catalog.tsv beside this file; a launched
// purchase answers OK, then user-canceled; nothing is owned, so a consume finds no item. Every
// answer is posted to the main looper, as the store answers over time.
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

import q.e_2;
import q.h_2;
import q.i_2;

public class a_2 {
    private static final String TAG = "a_2";
    private static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

    /** The store answers purchases as paid only when a test sets this. */
    public static boolean paid = false;

    private static final Map<String, f> catalog = readCatalog();
    private static final List<Purchase> owned = new ArrayList<>();

    private h_2 purchasesUpdatedListener;

    private static Map<String, f> readCatalog() {
        Map<String, f> products = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                a_2.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#")) continue;
                String[] column = line.split("\t");
                products.put(column[0], new f(column[0], column[3], Long.parseLong(column[1]), column[2]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return products;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // Builder: c(context).d(listener).b().a()
    public static a_2 c(Context context) { return new a_2(); }

    public a_2 d(h_2 listener) {
        purchasesUpdatedListener = listener;
        return this;
    }

    public a_2 b() { return this; }

    public a_2 a() { return this; }

    public void f(q.a_2 listener) {
        Log.i(TAG, "connect");
        post(() -> listener.a(new d_2(OK)));
    }

    public void d(g_2 params, e_2 listener) {
        List<f> found = new ArrayList<>();
        for (g_2.b_2 product : params.products) {
            if (catalog.containsKey(product.productId)) found.add(catalog.get(product.productId));
        }
        Log.i(TAG, "product details: " + found.size() + " of " + params.products.size() + " known");
        post(() -> listener.a(new d_2(OK), found));
    }

    public d_2 b(Activity activity, c_2 params) {
        f product = params.products.get(0).productDetails;
        Log.i(TAG, "purchase " + product.b() + " for " + params.accountId + (paid ? ": paid" : ": unpaid"));
        post(() -> {
            if (!paid) {
                purchasesUpdatedListener.a(new d_2(USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), product.b());
            owned.add(purchase);
            purchasesUpdatedListener.a(new d_2(OK), Collections.singletonList(purchase));
        });
        return new d_2(OK);
    }

    public void e(i_2 params, q.g_2 listener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        Log.i(TAG, "owned " + params.productType + ": " + purchases.size());
        post(() -> listener.a(new d_2(OK), purchases));
    }

    public void a(q.b_2 params, q.c_2 listener) {
        boolean consumed = owned.removeIf(purchase -> purchase.b().equals(params.purchaseToken));
        Log.i(TAG, "consume " + params.purchaseToken + (consumed ? "" : ": not owned"));
        post(() -> listener.a(new d_2(consumed ? OK : ITEM_NOT_OWNED), params.purchaseToken));
    }
}
