/*
 * Gson deserializer that picks the concrete Module subclass from each JSON object's "type" string.
 * It parses the object as that class with ContentService's shared Gson instance. It then passes
 * the module's embedded items to the shared MediaDataService through addEntries. Href getters such
 * as ChannelPlayer.getChannel and ShowHero.getShow read from that same shared service, so modules
 * must go through this adapter before those getters are used.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import service.ContentService;

public final class ModuleGsonAdapter implements JsonDeserializer<Object> {
    @Override // com.google.gson.JsonDeserializer
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        if (jsonElement == null) {
            return null;
        }
        // getAsJsonObject throws IllegalStateException when the element is not a JSON object, for
        // example an array or a primitive.
        JsonObject asJsonObject = jsonElement.getAsJsonObject();
        // An object with no type key is dropped by returning null; it does not become an
        // UnknownTypeModule.
        if (!asJsonObject.has("type")) {
            return null;
        }
        // A JSON null type gives a null string, and that, like any value not listed below, leaves
        // cls at UnknownTypeModule.
        String asString = asJsonObject.get("type").isJsonNull() ? null : asJsonObject.get("type").getAsString();
        Class cls = UnknownTypeModule.class;
        if (asString != null) {
            switch (asString) {
                case "channelPlayer":
                    cls = ChannelPlayer.class;
                    break;
                case "contentGrid":
                    cls = ContentGrid.class;
                    break;
                case "episodeRow":
                    cls = EpisodeRow.class;
                    break;
                case "epgRow":
                    cls = EpgRow.class;
                    break;
                case "featuredContent":
                    cls = FeaturedContent.class;
                    break;
                case "featuredFavourites":
                    cls = FeaturedFavourites.class;
                    break;
                case "heroTile":
                    cls = HeroTile.class;
                    break;
                case "itemStrip":
                    cls = ItemStrip.class;
                    break;
                case "pageHeader":
                    cls = PageHeader.class;
                    break;
                // registerForm has no class of its own and is read as BasicModule.
                case "registerForm":
                    cls = BasicModule.class;
                    break;
                case "richText":
                    cls = RichTextModule.class;
                    break;
                case "sectionModuleList":
                    cls = SectionModuleList.class;
                    break;
                case "showHero":
                    cls = ShowHero.class;
                    break;
                case "showVideoCollection":
                    cls = ShowVideoCollection.class;
                    break;
                case "smartWatch":
                    cls = SmartWatch.class;
                    break;
                case "sortedContentList":
                    cls = SortedContentList.class;
                    break;
                case "thirdPartyAdvert":
                    cls = ThirdPartyAdvert.class;
                    break;
            }
        }
        // Parses the whole element again as the chosen class, so for "heroTile" Gson fills
        // HeroTile's own fields such as entityHref.
        Module module = (Module) ContentService.Companion.gson.fromJson(jsonElement, cls);
        if (module == null) {
            return null;
        }
        MediaDataService.Companion.getShared().addEntries(module.getEmbedded());
        return module;
    }
}
