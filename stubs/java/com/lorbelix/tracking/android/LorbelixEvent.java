// Stand-in for the Lorbelix tracking SDK (not served by any registry): an event type and its properties.
package com.lorbelix.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LorbelixEvent {
    private final String type;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public LorbelixEvent(String type) {
        this.type = type;
    }

    public void setEventProperty(String name, String value) {
        properties.put(name, value);
    }

    @Override
    public String toString() {
        return type + " " + properties;
    }
}
