/*
 * Bridges Google Play in-app billing to the Cocos game script for one-time products. A single
 * instance connects to the billing service, loads a fixed product catalog into a cache, and
 * handles one purchase at a time: startBilling reconnects, showItems looks up the product,
 * buyItems opens the purchase screen, and purchasesUpdatedListener takes the result. Results reach
 * the script as JavaScript calls evaluated on the game thread; the script also drives
 * checkPurchase and consumePurchase to find and clear owned items. Completed purchases are also
 * reported to Airbridge with the cached price.
 */
package com.cocos.game;

import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.event.Event;
import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.Product;
import co.ab180.airbridge.event.model.SemanticAttributes;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppBilling
{
    /**
     * Created on the first getInstance call and then shared; every later caller gets this same
     * object.
     */
    private static InAppBilling mInstance = null;
    private BillingClient billingClient = null;

    /**
     * Given to the BillingClient builder and to launchBillingFlow, which needs an activity to show
     * the purchase screen.
     */
    private AppActivity context = null;
    private static String TAG = "InAppBilling";

    /**
     * The product id and token from the latest startBilling call, kept so a purchase that ends in
     * SERVICE_DISCONNECTED can be started again with the same arguments.
     */
    private String productName = "";
    private String purchaseToken = "";

    /**
     * Filled only by the catalog query in querySkuDetails and keyed by product id. Until that
     * query returns OK it is empty, so getProductPrice returns "" and sendPurchase tracks nothing.
     */
    private Map<String, ProductDetails> validProducts = new HashMap<String, ProductDetails>();

    /**
     * ctx is used only on the first call; later calls ignore their argument and return the
     * existing instance.
     */
    public static InAppBilling getInstance(AppActivity ctx) {
        if(mInstance == null) {
            mInstance = new InAppBilling();
            mInstance.context = ctx;
            // Runs after context is set because the BillingClient builder needs it.
            mInstance.initBillingClient();
        }
        return mInstance;
    }

    private void initBillingClient() {
        // purchasesUpdatedListener is an instance field initializer, so it already exists here:
        // field initializers run inside the constructor, which finishes before this method is
        // called.
        billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build();

        // Connects once at startup just to load the catalog; a disconnect here is ignored because
        // startBilling opens its own connection for each purchase.
        billingClient.startConnection(new BillingClientStateListener(){
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    querySkuDetails();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Sends an owned purchase's token to the script as onConsumeExist('token'). The script is
     * queued on the game thread rather than run on the billing callback's thread, and any
     * exception from evaluating it is printed so it does not reach the billing library.
     */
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

    /**
     * Same pattern as onConsumeExist, called when consuming the token did not return OK.
     */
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

    /**
     * Same pattern, called when consuming the token returned OK.
     */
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

    /**
     * Used for every outcome that is not a purchase: user cancel, pending state, errors, unknown
     * product and failed connection.
     */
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

    /**
     * The only caller passes the purchase token, so the script receives that token inside
     * onInappSuccess(...).
     */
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

    /**
     * Asks the store for details of a fixed list of one-time product ids. Only ids the store knows
     * come back, so an id listed here but missing from the store never enters validProducts.
     */
    private void querySkuDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_03").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_04").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_05").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("base_dia_06").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("cat_package_01").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("energy_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("energy_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("energy_package_03").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("factory_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("factory_package_02").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_special_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_package_02").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("pocket_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ravina_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("cat_package_02").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("puzzle_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("puzzle_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("puzzle_package_03").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_03").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_12").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("time_package_13").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_03").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_12").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("user_package_13").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("mana_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("mana_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("mana_package_03").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_03").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_12").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("grack_package_13").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_special_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_package_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("ruka_package_12").setProductType("inapp").build());

        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_01").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_02").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_03").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_11").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_12").setProductType("inapp").build());
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId("infinite_package_13").setProductType("inapp").build());

        // All ids go in one request; the answer arrives later through the listener below.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productList) {
                // On a non-OK result nothing is stored and the query is not repeated, so the cache
                // stays empty for the rest of the session.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    for(ProductDetails value : productList) {
                        // A repeated id overwrites the earlier entry, so each id maps to one
                        // ProductDetails.
                        validProducts.put(value.getProductId(), value);
                    }
                }
            }
        });

    }

    /**
     * Returns the store's formatted price for a cached product, or "" when the id is unknown or
     * the catalog has not loaded yet. It reads the one-time offer, which is what the "inapp"
     * products queried above carry.
     */
    public String getProductPrice(String productName)
    {
        if(validProducts.containsKey(productName) == false)
            return "";

        ProductDetails skuDetails = validProducts.get(productName);
        Log.i(TAG, "get product price " + productName + "@" + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
        return skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    /**
     * Receives the outcome of each flow started by buyItems. OK with a purchased state sends
     * analytics and then onInappSuccess; SERVICE_DISCONNECTED calls startBilling again with the
     * saved productName and purchaseToken; every other result calls onInappCanceled.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.i(TAG, "On Purchased : " + billingResult.toString());

            // An OK result with a null list falls through to the later branches and ends in
            // onInappCanceled.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null)
            {
                // Only the first purchase is read; buyItems puts a single product in each flow.
                int state = list.get(0).getPurchaseState();

                // A PENDING purchase, such as one waiting on a slow payment method, is not
                // PURCHASED and so is reported as canceled.
                if(state == Purchase.PurchaseState.PURCHASED)
                {
                    // The analytics event is sent before the script is told, using the first
                    // product id of the purchase to find its cached price.
                    sendPurchase(list.get(0).getOrderId(), list.get(0).getProducts().get(0));
                    onInappSuccess(list.get(0).getPurchaseToken());
                }
                else
                {
                    onInappCanceled();
                }
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                onInappCanceled();
            }
            else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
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

    /**
     * Reports a completed order to Airbridge as an ORDER_COMPLETED event for one unit. It returns
     * without tracking when the product is not in validProducts.
     */
    private void sendPurchase(String orderID, String sku) {
        ProductDetails skuDetails = this.validProducts.get(sku);
        if (skuDetails == null) {
            return;
        };

        String priceCurrencyCode = skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        // Play gives prices in micro-units, so for example 4,990,000 micros becomes 4,990,000 /
        // 1e6 = 4.99 in the currency from the line above.
        double price = Double.valueOf(skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1e6;

        Product product = new Product();
        // The order id, not the product id, is stored as the product id; the product id goes into
        // the name.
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

        // The event value and the single product's price are the same amount, since the quantity
        // is always 1.
        Event event = new Event(StandardEventCategory.ORDER_COMPLETED);
        event.setSemanticAttributes(semanticAttributes);
        event.setValue(price); // Set order value

        Airbridge.trackEvent(event);
        Log.i(TAG, "MMP Purchase : " + priceCurrencyCode + "//" + price);
    }

    /**
     * Opens the purchase screen for one product and sets token as the account id of the flow. An
     * OK return only means the screen opened; the real outcome arrives later in
     * purchasesUpdatedListener, so only a launch failure is reported here.
     */
    public void buyItems(ProductDetails productDetails, String token) {
        Log.i(TAG, "Buy Item Start : " + token + "//" + productDetails.getProductId());

        List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<BillingFlowParams.ProductDetailsParams>();

        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());

        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).setObfuscatedAccountId(token).build();

        BillingResult responseCode = billingClient.launchBillingFlow(context, params);
        if(responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK)
        {
            // Handle any other error codes.
            onInappCanceled();
        }
    }

    /**
     * Lists owned one-time purchases and reports each PURCHASED one through onConsumeExist. Play
     * keeps such an item owned, and blocks buying it again, until its token is consumed with
     * consumePurchase.
     */
    public void checkPurchase() {
        Log.i(TAG, "check purchase start ");

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // A non-OK result or null list reports nothing, so the script gets no callback at
                // all in that case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for(int i = 0; i < list.size(); i++) {
                        // Pending purchases are skipped because they are not yet paid.
                        if (list.get(i).getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }
                        // This local name hides the purchaseToken field; the field is not changed.
                        final String purchaseToken = list.get(i).getPurchaseToken();
                        onConsumeExist(purchaseToken);
                    }
                }
            }
        });
    }

    /**
     * Consumes one purchase token and reports the outcome with the token handed back by the
     * callback, which is the one in params.
     */
    public void consumePurchase(String token) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onConsumeSuccess(token);
                }
                else
                {
                    onConsumeFailed(token);
                }
            }
        };

        billingClient.consumeAsync(params, listener);
    }

    /**
     * Asks the store for this one product instead of reading validProducts, so buying works even
     * if the startup catalog query failed. An unknown id gives an empty list and is reported as
     * canceled.
     */
    public void showItems(String productName, String token)
    {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
        productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productName).setProductType("inapp").build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productList) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    Log.i(TAG, "Show Product Result : " + billingResult.toString());
                    Log.i(TAG, "Show Product Result : " + token);
                    Log.i(TAG, "Show Product Result : " + productList.size());

                    if(productList.size() == 0) {
                        onInappCanceled();
                    }
                    else {
                        buyItems(productList.get(0), token);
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

    /**
     * Entry point for a purchase. It saves the arguments for the disconnect retry in
     * purchasesUpdatedListener, opens a new connection, and on OK goes on to showItems and then
     * buyItems.
     */
    public void startBilling(String productName, String token)
    {
        Log.i(TAG, "in App Billing start " + productName);

        // Set before connecting so the saved values match the purchase that is in progress.
        this.productName = productName;
        this.purchaseToken = token;

        try
        {
            billingClient.startConnection(new BillingClientStateListener(){
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.i(TAG, "Billing Result : " + billingResult.toString());

                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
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
                    // getInstance returns this same instance, so this starts the whole purchase
                    // again with the same product and token.
                    InAppBilling.getInstance(context).startBilling(productName, token);
                }
            });
        }
        catch (Exception ex)
        {
            // An exception while starting the connection is reported to the script as a cancel and
            // then printed.
            onInappCanceled();

            ex.printStackTrace();
        }
    }
}
