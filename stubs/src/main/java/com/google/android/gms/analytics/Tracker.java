package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google Analytics tracker (its SDK is not served): it keeps the fields set on it
 * and the hits sent through it, and sends nothing anywhere.
 */
public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    private final java.util.List<Map<String, String>> hits = new java.util.ArrayList<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void setClientId(String clientId) {
        set("&cid", clientId);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
