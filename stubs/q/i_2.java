// Stand-in for the store's owned-purchases query: i_2.a().b(productType).a().
package q;

public class i_2 {
    public final String productType;

    private i_2(String productType) { this.productType = productType; }

    public static Builder a() { return new Builder(); }

    public static class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public i_2 a() { return new i_2(productType); }
    }
}
