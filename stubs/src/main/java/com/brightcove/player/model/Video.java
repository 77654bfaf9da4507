// Stand-in for the player SDK's video model: properties ("id", "referenceId", "name",
// "duration", "durationLong", "captionSources", "previewThumbnailSources", ...), source
// collections by delivery type, and cue points.
package com.brightcove.player.model;

import com.brightcove.player.captioning.PreviewThumbnailFormat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Video extends MetadataObject {
    /** Property keys the app sets on a video. */
    public static final class Fields {
        public static final String WIDEVINE_LICENSE_REQUEST_URL = "widevine_license_request_url";
        public static final String WIDEVINE_AUTH_TOKEN = "widevine_auth_token";

        private Fields() {
        }
    }

    private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<>();
    private final List<CuePoint> cuePoints = new ArrayList<>();

    public Video(Map<String, Object> properties) {
        super(properties);
    }

    public static Video createVideo(String url) {
        return createVideo(url, DeliveryType.of(url));
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        Video video = new Video(null);
        video.addSource(new Source(url, deliveryType));
        return video;
    }

    public void addSource(Source source) {
        DeliveryType type = source.getDeliveryType();
        SourceCollection collection = sourceCollections.get(type);
        if (collection == null) {
            collection = new SourceCollection(type);
            sourceCollections.put(type, collection);
        }
        collection.getSources().add(source);
    }

    public String getId() {
        return getStringProperty("id");
    }

    public String getReferenceId() {
        return getStringProperty("referenceId");
    }

    public int getDuration() {
        Object value = properties.get("duration");
        return value instanceof Number ? ((Number) value).intValue() : (int) getDurationLong();
    }

    public long getDurationLong() {
        Object value = properties.containsKey("durationLong") ? properties.get("durationLong") : properties.get("duration");
        return value instanceof Number ? ((Number) value).longValue() : -1L;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    public List<CuePoint> getCuePoints() {
        return cuePoints;
    }

    @SuppressWarnings("unchecked")
    public List<PreviewThumbnailFormat> getPreviewThumbnailSources() {
        Object value = properties.get("previewThumbnailSources");
        return value instanceof List ? (List<PreviewThumbnailFormat>) value : new ArrayList<>();
    }

    @Override
    public String toString() {
        return "Video{" + getId() + ", " + sourceCollections.keySet() + "}";
    }
}
