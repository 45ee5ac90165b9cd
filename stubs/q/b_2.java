// Stand-in for the store's consume parameters: b_2.b().b(purchaseToken).a().
package q;

public class b_2 {
    public String purchaseToken;

    public static b_2 b() { return new b_2(); }

    public b_2 b(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public b_2 a() { return this; }
}
