package com.brightcove.ssai.ad;

import java.net.URI;

/**
 * A click of a creative: its kind, id and URI.
 */
public interface Click {

    enum Type {
        CLICK_THROUGH,
        CLICK_TRACKING,
        CUSTOM_CLICK
    }

    String getId();

    Type getType();

    URI getURI();
}
