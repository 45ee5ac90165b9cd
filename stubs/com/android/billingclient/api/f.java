// Stand-in for the store's product details: b() the product id, a() its one-time offer.
package com.android.billingclient.api;

public class f {
    private final String productId;
    private final Offer offer;

    f(String productId, String formattedPrice, long priceMicros, String currencyCode) {
        this.productId = productId;
        this.offer = new Offer(formattedPrice, priceMicros, currencyCode);
    }

    public String b() { return productId; }

    public Offer a() { return offer; }

    /** a() the formatted price, b() the price in micros, c() the currency code. */
    public static class Offer {
        private final String formattedPrice;
        private final long priceMicros;
        private final String currencyCode;

        Offer(String formattedPrice, long priceMicros, String currencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceMicros = priceMicros;
            this.currencyCode = currencyCode;
        }

        public String a() { return formattedPrice; }

        public long b() { return priceMicros; }

        public String c() { return currencyCode; }
    }
}
