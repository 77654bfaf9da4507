/*
 * Gson deserializer that parses any page JSON as a BasicPage with the shared ContentService
 * parser, then registers the page's embedded items in the shared MediaDataService so href lookups
 * from layouts can find them.
 */
package nz.co.obretor.ondemand.play.model.page;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import service.ContentService;

public final class PageGsonAdapter implements JsonDeserializer<Page> {
    public Page deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        final Page page = (BasicPage)ContentService.Companion.gson.fromJson(jsonElement, BasicPage.class);
        // Skips registration when parsing yields null.
        if (page instanceof Page) {
            MediaDataService.Companion.getShared().addEntries(page.getEmbedded());
        }
        return page;
    }
}
