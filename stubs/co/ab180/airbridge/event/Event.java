// Stand-in for an Airbridge event: what it carries, printed by Airbridge.trackEvent.
package co.ab180.airbridge.event;

import co.ab180.airbridge.event.model.SemanticAttributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Event {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    public Event(String category) { fields.put("category", category); }

    public void setAction(String action) { fields.put("action", action); }

    public void setLabel(String label) { fields.put("label", label); }

    public void setValue(Number value) { fields.put("value", value); }

    public void setSemanticAttributes(Map<String, Object> attributes) { fields.put("semanticAttributes", attributes); }

    public void setSemanticAttributes(SemanticAttributes attributes) { fields.put("semanticAttributes", attributes); }

    @Override
    public String toString() { return fields.toString(); }
}
