// Stand-in for the player SDK's video helpers.
package com.brightcove.player.util;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Video;

public final class VideoUtil {
    private VideoUtil() {
    }

    /** A manifest stays valid unless the video carries an expiry ("manifestExpiry", ms since epoch) that has passed. */
    public static boolean isManifestTtlValid(Video video) {
        Object expiry = video.getProperties().get("manifestExpiry");
        return !(expiry instanceof Number) || ((Number) expiry).longValue() > System.currentTimeMillis();
    }

    /** Keeps only the sources of the given delivery type. */
    public static void filterSourcesOnDeliveryType(Video video, DeliveryType deliveryType) {
        video.getSourceCollections().keySet().retainAll(java.util.Collections.singleton(deliveryType));
    }

    public static void removeSidecarClosedCaptionSources(Video video) {
        video.getProperties().remove("captionSources");
    }
}
