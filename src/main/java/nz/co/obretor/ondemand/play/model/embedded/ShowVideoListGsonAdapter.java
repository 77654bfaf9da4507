/*
 * Custom Gson deserializer for ShowVideoList. It parses the JSON as BasicShowVideoList through the
 * shared ContentService Gson instance, then passes the list's embedded map to the shared
 * MediaDataService before returning the list.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import service.ContentService;

public final class ShowVideoListGsonAdapter implements JsonDeserializer<ShowVideoList> {
    @Override
    public ShowVideoList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // A null element yields null with no side effects.
        if (json == null) {
            return null;
        }
        ShowVideoList showVideoList = ContentService.Companion.gson.fromJson(json, BasicShowVideoList.class);

        // Only a parsed, non-null list registers its embedded entries.
        if (showVideoList != null) {
            MediaDataService.Companion.getShared().addEntries(showVideoList.getEmbedded());
        }

        return showVideoList;
    }
}
