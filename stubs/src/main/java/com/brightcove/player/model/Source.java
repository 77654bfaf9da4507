// Stand-in for the player SDK's stream source: its URL, delivery type and other fields are
// properties ("url", "deliveryType", "vmap", ...).
package com.brightcove.player.model;

import java.util.Map;

public class Source extends MetadataObject {
    public Source(Map<String, Object> properties) {
        super(properties);
    }

    public Source(String url, DeliveryType deliveryType) {
        super(null);
        properties.put("url", url);
        properties.put("deliveryType", deliveryType);
    }

    public String getUrl() {
        return getStringProperty("url");
    }

    public DeliveryType getDeliveryType() {
        Object type = properties.get("deliveryType");
        return type instanceof DeliveryType ? (DeliveryType) type : DeliveryType.of(getUrl());
    }
}
