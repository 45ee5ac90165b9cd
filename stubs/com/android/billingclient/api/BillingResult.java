// Stand-in for the store's billing result: a BillingClient.BillingResponseCode.
package com.android.billingclient.api;

public class BillingResult {
    /**
     * This stub carries no debug message, unlike Play Billing's getDebugMessage().
     */
    private final int responseCode;

    BillingResult(int responseCode) { this.responseCode = responseCode; }

    public int getResponseCode() { return responseCode; }

    @Override
    public String toString() { return "responseCode " + responseCode; }
}
