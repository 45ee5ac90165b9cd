package com.cocos.game;

import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.event.Event;
import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.Product;
import co.ab180.airbridge.event.model.SemanticAttributes;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g_2;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import q.b_2;
import q.e_2;
import q.h_2;
import q.i_2;

public class InAppBilling
{
    private static InAppBilling mInstance = null;
    private a_2 billingClient = null;

    private AppActivity context = null;
    private static String TAG = "InAppBilling";

    private String productName = "";
    private String purchaseToken = "";

    private Map<String, f> validProducts = new HashMap<String, f>();

    public static InAppBilling getInstance(AppActivity ctx) {
        if(mInstance == null) {
            mInstance = new InAppBilling();
            mInstance.context = ctx;
            mInstance.initBillingClient();
        }
        return mInstance;
    }

    private void initBillingClient() {
        billingClient = a_2.c(context)
            .d(purchasesUpdatedListener)
            .b()
            .a();

        billingClient.f(new q.a_2(){
            @Override
            public void a(d_2 billingResult) {
                if(billingResult.b() == 0)
                {
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void onConsumeExist(String token)
    {
        final String script = String.format("onConsumeExist('%s')", token);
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
    }

    private void onConsumeFailed(String token)
    {
        final String script = String.format("onConsumeFailed('%s')", token);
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
    }

    private void onConsumeSuccess(String token)
    {
        final String script = String.format("onConsumeSuccess('%s')", token);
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
    }

    private void onInappCanceled() {
        final String script = "onInappCanceled()";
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
    }

    private void onInappSuccess(String productName) {
        final String script = String.format("onInappSuccess('%s')", productName);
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
    }

    private void querySkuDetails() {
        List<g_2.b_2> productList = new ArrayList<g_2.b_2>();

        productList.add(g_2.b_2.a().b("base_dia_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("base_dia_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("base_dia_03").c("inapp").a());
        productList.add(g_2.b_2.a().b("base_dia_04").c("inapp").a());
        productList.add(g_2.b_2.a().b("base_dia_05").c("inapp").a());
        productList.add(g_2.b_2.a().b("base_dia_06").c("inapp").a());

        productList.add(g_2.b_2.a().b("cat_package_01").c("inapp").a());

        productList.add(g_2.b_2.a().b("energy_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("energy_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("energy_package_03").c("inapp").a());

        productList.add(g_2.b_2.a().b("factory_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("factory_package_02").c("inapp").a());

        productList.add(g_2.b_2.a().b("ruka_special_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("ruka_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("ruka_package_02").c("inapp").a());

        productList.add(g_2.b_2.a().b("pocket_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("grack_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("ravina_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("cat_package_02").c("inapp").a());

        productList.add(g_2.b_2.a().b("puzzle_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("puzzle_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("puzzle_package_03").c("inapp").a());

        productList.add(g_2.b_2.a().b("time_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("time_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("time_package_03").c("inapp").a());
        productList.add(g_2.b_2.a().b("time_package_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("time_package_12").c("inapp").a());
        productList.add(g_2.b_2.a().b("time_package_13").c("inapp").a());

        productList.add(g_2.b_2.a().b("user_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("user_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("user_package_03").c("inapp").a());
        productList.add(g_2.b_2.a().b("user_package_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("user_package_12").c("inapp").a());
        productList.add(g_2.b_2.a().b("user_package_13").c("inapp").a());

        productList.add(g_2.b_2.a().b("mana_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("mana_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("mana_package_03").c("inapp").a());

        productList.add(g_2.b_2.a().b("grack_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("grack_package_03").c("inapp").a());
        productList.add(g_2.b_2.a().b("grack_package_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("grack_package_12").c("inapp").a());
        productList.add(g_2.b_2.a().b("grack_package_13").c("inapp").a());

        productList.add(g_2.b_2.a().b("ruka_special_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("ruka_package_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("ruka_package_12").c("inapp").a());

        productList.add(g_2.b_2.a().b("infinite_package_01").c("inapp").a());
        productList.add(g_2.b_2.a().b("infinite_package_02").c("inapp").a());
        productList.add(g_2.b_2.a().b("infinite_package_03").c("inapp").a());
        productList.add(g_2.b_2.a().b("infinite_package_11").c("inapp").a());
        productList.add(g_2.b_2.a().b("infinite_package_12").c("inapp").a());
        productList.add(g_2.b_2.a().b("infinite_package_13").c("inapp").a());

        g_2 params = g_2.a().b(productList).a();

        billingClient.d(params, new e_2() {
            @Override
            public void a(d_2 billingResult, List productList) {
                if(billingResult.b() == 0)
                {
                    for(f value : (List<f>) productList) {
                        validProducts.put(value.b(), value);
                    }
                }
            }
        });

    }

    public String getProductPrice(String productName)
    {
        if(validProducts.containsKey(productName) == false)
            return "";

        f skuDetails = validProducts.get(productName);
        Log.i(TAG, "get product price " + productName + "@" + skuDetails.a().a());
        return skuDetails.a().a();
    }

    private h_2 purchasesUpdatedListener = new h_2() {
        @Override
        public void a(d_2 billingResult, List list) {
            Log.i(TAG, "On Purchased : " + billingResult.toString());

            if (billingResult.b() == 0 && list != null)
            {
                int state = ((Purchase) list.get(0)).d();

                if(state == 1)
                {
                    sendPurchase(((Purchase) list.get(0)).a(), (String) ((Purchase) list.get(0)).c().get(0));
                    onInappSuccess(((Purchase) list.get(0)).b());
                }
                else
                {
                    onInappCanceled();
                }
            }
            else if (billingResult.b() == 1)
            {
                onInappCanceled();
            }
            else if(billingResult.b() == -1)
            {
                // Service disconnected: retry the last requested purchase.
                InAppBilling.this.startBilling(productName, purchaseToken);
            }
            else
            {
                // Handle any other error codes.
                onInappCanceled();
            }
        }
    };

    private void sendPurchase(String orderID, String sku) {
        f skuDetails = this.validProducts.get(sku);
        if (skuDetails == null) {
            return;
        };

        String priceCurrencyCode = skuDetails.a().c();
        double price = Double.valueOf(skuDetails.a().b()) / 1e6;

        Product product = new Product();
        product.setId(orderID);
        product.setName(sku);
        product.setQuantity(1);
        product.setCurrency(priceCurrencyCode);
        product.setPrice(price);
        product.setPosition(1);

        SemanticAttributes semanticAttributes = new SemanticAttributes();
        semanticAttributes.setProducts(Arrays.asList(product));
        semanticAttributes.setCurrency(priceCurrencyCode);
        semanticAttributes.setInAppPurchased(true);

        Event event = new Event(StandardEventCategory.ORDER_COMPLETED);
        event.setSemanticAttributes(semanticAttributes);
        event.setValue(price); // Set order value

        Airbridge.trackEvent(event);
        Log.i(TAG, "MMP Purchase : " + priceCurrencyCode + "//" + price);
    }

    public void buyItems(f productDetails, String token) {
        Log.i(TAG, "Buy Item Start : " + token + "//" + productDetails.b());

        List<c_2.b_2> productList = new ArrayList<c_2.b_2>();

        productList.add(c_2.b_2.a().b(productDetails).a());

        c_2 params = c_2.a().c(productList).b(token).a();

        d_2 responseCode = billingClient.b(context, params);
        if(responseCode.b() != 0)
        {
            // Handle any other error codes.
            onInappCanceled();
        }
    }

    public void checkPurchase() {
        Log.i(TAG, "check purchase start ");

        billingClient.e(i_2.a().b("inapp").a(), new q.g_2() {
            @Override
            public void a(d_2 billingResult, List list) {
                if (billingResult.b() == 0 && list != null) {
                    for(int i = 0; i < list.size(); i++) {
                        if (((Purchase) list.get(i)).d() != 1) {
                            continue;
                        }
                        final String purchaseToken = ((Purchase) list.get(i)).b();
                        onConsumeExist(purchaseToken);
                    }
                }
            }
        });
    }

    public void consumePurchase(String token) {
        b_2 params = b_2.b().b(token).a();
        q.c_2 listener = new q.c_2() {
            @Override
            public void a(d_2 billingResult, String token) {
                if (billingResult.b() == 0) {
                    onConsumeSuccess(token);
                }
                else
                {
                    onConsumeFailed(token);
                }
            }
        };

        billingClient.a(params, listener);
    }

    public void showItems(String productName, String token)
    {
        List<g_2.b_2> productList = new ArrayList<g_2.b_2>();
        productList.add(g_2.b_2.a().b(productName).c("inapp").a());

        g_2 params = g_2.a().b(productList).a();

        billingClient.d(params, new e_2() {
            @Override
            public void a(d_2 billingResult, List productList) {
                if(billingResult.b() == 0)
                {
                    Log.i(TAG, "Show Product Result : " + billingResult.toString());
                    Log.i(TAG, "Show Product Result : " + token);
                    Log.i(TAG, "Show Product Result : " + productList.size());

                    if(productList.size() == 0) {
                        onInappCanceled();
                    }
                    else {
                        buyItems((f) productList.get(0), token);
                    }
                }
                else
                {
                    // Handle any other error codes.
                    onInappCanceled();
                }
            }
        });
    }

    public void startBilling(String productName, String token)
    {
        Log.i(TAG, "in App Billing start " + productName);

        this.productName = productName;
        this.purchaseToken = token;

        try
        {
            billingClient.f(new q.a_2(){
                @Override
                public void a(d_2 billingResult) {
                    Log.i(TAG, "Billing Result : " + billingResult.toString());

                    if(billingResult.b() == 0)
                    {
                        showItems(productName, token);
                    }
                    else
                    {
                        // Handle any other error codes.
                        onInappCanceled();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    InAppBilling.getInstance(context).startBilling(productName, token);
                }
            });
        }
        catch (Exception ex)
        {
            onInappCanceled();

            ex.printStackTrace();
        }
    }
}
