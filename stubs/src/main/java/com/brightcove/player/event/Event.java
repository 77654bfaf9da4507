// Stand-in for the player SDK's event object (the SDK is not served by any registry):
// a type name and a property map, with the two flags the emitter honours.
package com.brightcove.player.event;

import java.util.HashMap;
import java.util.Map;

public class Event {
    private final String type;
    public final Map<String, Object> properties;
    private boolean prevented;
    private boolean stopped;

    public Event(String type) {
        this(type, null);
    }

    public Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties == null ? new HashMap<>() : new HashMap<>(properties);
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public <T> T getProperty(String key, Class<T> type) {
        Object value = properties.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLongProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    /** Skips the view's own handling of the event. */
    public void preventDefault() {
        prevented = true;
    }

    /** Skips the listeners after the current one. */
    public void stopPropagation() {
        stopped = true;
    }

    public boolean isPrevented() {
        return prevented;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public String toString() {
        return "Event{" + type + ", " + properties + "}";
    }
}
