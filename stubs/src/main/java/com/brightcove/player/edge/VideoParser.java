// Stand-in for the player SDK's parser of a playback-API video object (the content API's
// "bcPayload"). Fields read:
//   id, reference_id, name, description, long_description, duration (ms), poster, thumbnail,
//   custom_fields {}, tags [],
//   sources [{src, type, ...}]          -> Source per entry, its other scalar fields as properties
//                                          (e.g. "vmap", "ext_x_version"), grouped by delivery type
//   text_tracks [{src, srclang, kind, label, mime_type}]
//                                       -> kind captions/subtitles: "captionSources";
//                                          kind metadata with label "thumbnails": "previewThumbnailSources"
//   cue_points [{id, name, type AD|CODE|DATA, time (s), metadata}] -> cue points
package com.brightcove.player.edge;

import android.net.Uri;
import android.util.Pair;

import com.brightcove.player.captioning.BrightcoveCaptionFormat;
import com.brightcove.player.captioning.PreviewThumbnailFormat;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.CuePoint;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VideoParser {
    private VideoParser() {
    }

    public static Video buildVideoFromJSON(JSONObject json, EventEmitter eventEmitter) throws JSONException {
        Map<String, Object> properties = new HashMap<>();
        putString(properties, "id", json, "id");
        putString(properties, "referenceId", json, "reference_id");
        putString(properties, "name", json, "name");
        putString(properties, "description", json, "description");
        putString(properties, "longDescription", json, "long_description");
        putString(properties, "stillImageUri", json, "poster");
        putString(properties, "thumbnail", json, "thumbnail");
        long duration = json.optLong("duration", -1L);
        properties.put("duration", (int) duration);
        properties.put("durationLong", duration);
        JSONObject customFields = json.optJSONObject("custom_fields");
        if (customFields != null) {
            Map<String, String> fields = new HashMap<>();
            for (Iterator<String> keys = customFields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, customFields.optString(key));
            }
            properties.put("customFields", fields);
        }
        JSONArray tags = json.optJSONArray("tags");
        if (tags != null) {
            List<String> list = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                list.add(tags.getString(i));
            }
            properties.put("tags", list);
        }
        Video video = new Video(properties);

        JSONArray sources = json.optJSONArray("sources");
        for (int i = 0; sources != null && i < sources.length(); i++) {
            JSONObject item = sources.getJSONObject(i);
            String src = item.optString("src", "");
            if (src.isEmpty()) {
                continue;
            }
            Map<String, Object> sourceProperties = new HashMap<>();
            for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = item.get(key);
                if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                    sourceProperties.put(key, value instanceof String ? value : String.valueOf(value));
                }
            }
            String type = item.optString("type", "");
            DeliveryType deliveryType = DeliveryType.of(type.isEmpty() ? src : type);
            if (deliveryType == DeliveryType.UNKNOWN) {
                deliveryType = DeliveryType.of(src);
            }
            sourceProperties.put("url", src);
            sourceProperties.put("deliveryType", deliveryType);
            video.addSource(new Source(sourceProperties));
        }

        List<Pair<Uri, BrightcoveCaptionFormat>> captions = new ArrayList<>();
        List<PreviewThumbnailFormat> thumbnails = new ArrayList<>();
        JSONArray tracks = json.optJSONArray("text_tracks");
        for (int i = 0; tracks != null && i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            String src = track.optString("src", "");
            String kind = track.optString("kind", "captions");
            if (src.isEmpty()) {
                continue;
            }
            if ("metadata".equals(kind)) {
                if ("thumbnails".equals(track.optString("label"))) {
                    thumbnails.add(new PreviewThumbnailFormat(Uri.parse(src), track.optInt("width"),
                            track.optInt("height"), track.optInt("bandwidth")));
                }
            } else if ("captions".equals(kind) || "subtitles".equals(kind)) {
                captions.add(new Pair<>(Uri.parse(src), BrightcoveCaptionFormat.builder()
                        .language(track.optString("srclang", ""))
                        .type(track.optString("mime_type", "text/vtt"))
                        .isDefault(track.optBoolean("default"))
                        .build()));
            }
        }
        if (!captions.isEmpty()) {
            properties.put("captionSources", captions);
        }
        if (!thumbnails.isEmpty()) {
            properties.put("previewThumbnailSources", thumbnails);
        }

        JSONArray cuePoints = json.optJSONArray("cue_points");
        for (int i = 0; cuePoints != null && i < cuePoints.length(); i++) {
            JSONObject item = cuePoints.getJSONObject(i);
            CuePoint.CuePointType type;
            try {
                type = CuePoint.CuePointType.valueOf(item.optString("type", "AD").toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException e) {
                type = CuePoint.CuePointType.DATA;
            }
            Map<String, Object> cueProperties = new HashMap<>();
            putString(cueProperties, "id", item, "id");
            putString(cueProperties, "name", item, "name");
            putString(cueProperties, "metadata", item, "metadata");
            video.getCuePoints().add(new CuePoint(Math.round(item.optDouble("time", 0) * 1000), type, cueProperties));
        }
        return video;
    }

    private static void putString(Map<String, Object> properties, String key, JSONObject json, String field) {
        if (json.has(field) && !json.isNull(field)) {
            properties.put(key, json.optString(field));
        }
    }
}
