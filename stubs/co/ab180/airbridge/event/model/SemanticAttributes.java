// Stand-in for Airbridge's semantic attributes: what they carry, printed with their event.
package co.ab180.airbridge.event.model;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SemanticAttributes {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setProducts(List<Product> products) { fields.put("products", products); }

    public void setCurrency(String currency) { fields.put("currency", currency); }

    public void setInAppPurchased(boolean inAppPurchased) { fields.put("inAppPurchased", inAppPurchased); }

    @Override
    public String toString() { return fields.toString(); }
}
