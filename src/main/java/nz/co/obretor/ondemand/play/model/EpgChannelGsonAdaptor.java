/*
 * Deserializes an EpgChannel with a fresh Gson that is taught to read EmbeddedItem values through
 * MediaItemGsonAdapter. It then adds any embedded items to the shared MediaDataService so that
 * later lookups there can find them.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.MediaItemGsonAdapter;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class EpgChannelGsonAdaptor implements JsonDeserializer<EpgChannel> {
    @Override
    public EpgChannel deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Uses a new Gson rather than the passed context; asking the context for an EpgChannel
        // would route back into this adapter.
        EpgChannel epgChannel = new GsonBuilder().registerTypeAdapter(EmbeddedItem.class, new MediaItemGsonAdapter()).create().fromJson(jsonElement, EpgChannel.class);
        // Channels that have no embedded items skip the cache update.
        if (epgChannel.getEmbedded() != null) {
            MediaDataService.Companion.getShared().addEntries(epgChannel.getEmbedded());
        }
        return epgChannel;
    }
}
