/*
 * Custom Gson deserializer that reads an object's type field and parses the whole element again as
 * the matching model class. Known type strings each map to their own class. A null, empty or
 * unrecognised type falls back to BaseMediaItem, and an object with no type key yields null.
 * Parsing goes through the Gson instance held by ContentService.Companion.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.FeaturedContent;

import service.ContentService;

public final class MediaItemGsonAdapter implements JsonDeserializer<Object> {

    // Picks the concrete item class from the "type" field; unknown types become a BaseMediaItem.
    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Beyond this null case, the element must be a JSON object, because getAsJsonObject throws
        // for arrays, primitives and JSON null.
        if (jsonElement == null) {
            return null;
        }
        JsonObject asJsonObject = jsonElement.getAsJsonObject();
        if (asJsonObject.has("type")) {
            // A JSON null type value becomes Java null here instead of throwing from getAsString.
            String asString = asJsonObject.get("type").isJsonNull() ? null : asJsonObject.get("type").getAsString();
            // Null and empty strings skip the switch and fall through to the base default.
            // Matching is exact and case-sensitive, so "Show" also falls back.
            if (!(asString == null || asString.length() == 0)) {
                // Each case parses the same element with the Gson held by ContentService.Companion
                // rather than the context passed in, so the target classes follow that instance's
                // settings.
                switch (asString) {
                    case "category":
                        return ContentService.Companion.gson.fromJson(jsonElement, CategoryItem.class);
                    case "channel":
                        return ContentService.Companion.gson.fromJson(jsonElement, Channel.class);
                    case "channelDetail":
                        return ContentService.Companion.gson.fromJson(jsonElement, ChannelDetail.class);
                    case "content":
                        return ContentService.Companion.gson.fromJson(jsonElement, ContentLink.class);
                    case "epgChannelSchedule":
                        return ContentService.Companion.gson.fromJson(jsonElement, ChannelSchedule.class);
                    case "featuredContent":
                        return ContentService.Companion.gson.fromJson(jsonElement, FeaturedContent.class);
                    case "playback":
                        return ContentService.Companion.gson.fromJson(jsonElement, PlaybackItem.class);
                    case "brightcovePlayback":
                        return ContentService.Companion.gson.fromJson(jsonElement, BrightcovePlaybackItem.class);
                    case "programme":
                        return ContentService.Companion.gson.fromJson(jsonElement, Programme.class);
                    case "sectionModule":
                        return ContentService.Companion.gson.fromJson(jsonElement, SectionModule.class);
                    case "show":
                        return ContentService.Companion.gson.fromJson(jsonElement, Show.class);
                    case "showVideo":
                        return ContentService.Companion.gson.fromJson(jsonElement, ShowVideo.class);
                    case "showVideoList":
                        return ContentService.Companion.gson.fromJson(jsonElement, ShowVideoList.class);
                }
            }
            // Reached for an empty, null or unlisted type. The object is read with only the base
            // media fields, and keys belonging to a subclass are ignored.
            return ContentService.Companion.gson.fromJson(jsonElement, BaseMediaItem.class);
        }
        // An object with no type key at all gives null, not a base item.
        return null;
    }
}
