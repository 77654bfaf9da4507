/*
 * Parses a layout module by choosing its class from the exact "type" string and delegating the
 * parse to the Gson context. It then registers the module's "_embedded" items with
 * MediaDataService.shared. This lets hrefs inside the module resolve through the shared store once
 * parsing returns. A non-object element, a missing type or a null parse result yields null with
 * nothing registered.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.common.service.MediaDataService

/**
 * Picks the Module class from the JSON "type" (a type without a class of its own parses as
 * BasicModule), then registers the module's embedded items with MediaDataService.
 */
class ModuleGsonAdapter : JsonDeserializer<Module> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Module? {
        val jsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val type = jsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        // Matching is case-sensitive, so "HeroTile" parses as a BasicModule, not a HeroTile.
        val cls = when (type) {
            "channelPlayer" -> ChannelPlayer::class.java
            "contentGrid" -> ContentGrid::class.java
            "episodeRow" -> EpisodeRow::class.java
            "epgRow" -> EpgRow::class.java
            "featuredContent" -> FeaturedContent::class.java
            "featuredFavourites" -> FeaturedFavourites::class.java
            "heroTile" -> HeroTile::class.java
            "sportsHeroTile" -> SportsHeroTile::class.java
            "itemStrip" -> ItemStrip::class.java
            "sectionModuleList" -> SectionModuleList::class.java
            "sortedContentList" -> SortedContentList::class.java
            else -> BasicModule::class.java
        }
        // Returning here skips registration, so a module that fails to parse adds nothing to the
        // store.
        val module: Module = context.deserialize(json, cls) ?: return null
        // Registration happens during parsing, before the caller receives the module.
        MediaDataService.shared.addEntries(module.embedded)
        return module
    }
}
