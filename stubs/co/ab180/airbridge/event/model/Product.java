// Stand-in for an Airbridge product: what it carries, printed with its event.
package co.ab180.airbridge.event.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Product {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setId(String id) { fields.put("id", id); }

    public void setName(String name) { fields.put("name", name); }

    public void setQuantity(long quantity) { fields.put("quantity", quantity); }

    public void setCurrency(String currency) { fields.put("currency", currency); }

    public void setPrice(double price) { fields.put("price", price); }

    public void setPosition(int position) { fields.put("position", position); }

    @Override
    public String toString() { return fields.toString(); }
}
