// Stand-in for the player SDK's base of model objects: a property map.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class MetadataObject {
    protected final Map<String, Object> properties;

    public MetadataObject(Map<String, Object> properties) {
        this.properties = properties == null ? new HashMap<>() : properties;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getStringProperty(String key) {
        Object value = properties.get(key);
        return value == null ? null : value.toString();
    }

    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLongProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
