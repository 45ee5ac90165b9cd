// Stand-in for the store's purchase parameters: c_2.a().c(products).b(accountId).a(), each
// product c_2.b_2.a().b(productDetails).a().
package com.android.billingclient.api;

import java.util.List;

public class c_2 {
    final List<b_2> products;
    final String accountId;

    private c_2(List<b_2> products, String accountId) {
        this.products = products;
        this.accountId = accountId;
    }

    public static Builder a() { return new Builder(); }

    public static class Builder {
        private List<b_2> products;
        private String accountId;

        public Builder c(List<b_2> products) {
            this.products = products;
            return this;
        }

        public Builder b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public c_2 a() { return new c_2(products, accountId); }
    }

    public static class b_2 {
        final f productDetails;

        private b_2(f productDetails) { this.productDetails = productDetails; }

        public static Builder a() { return new Builder(); }

        public static class Builder {
            private f productDetails;

            public Builder b(f productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public b_2 a() { return new b_2(productDetails); }
        }
    }
}
