/*
 * Chooses the concrete EmbeddedItem class for a media item JSON object by matching its "type"
 * string. It then hands the same element back to the Gson context to be parsed as that class. A
 * non-object element, a missing type or a non-primitive type stops the parse with null before any
 * class is chosen.
 */
package nz.co.obretor.ondemand.common.model.embedded

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Picks the media item class from the JSON "type"; an unknown type parses as BaseMediaItem, an
 * object without a type gives null.
 */
class MediaItemGsonAdapter : JsonDeserializer<EmbeddedItem> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): EmbeddedItem? {
        val jsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val type = jsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        // Matching is exact and case-sensitive: "Show" or "show-video" fall through to
        // BaseMediaItem.
        val cls: Class<*> = when (type) {
            "category" -> CategoryItem::class.java
            "channel" -> Channel::class.java
            "channelDetail" -> ChannelDetail::class.java
            "epgChannelSchedule" -> ChannelSchedule::class.java
            "brightcovePlayback" -> BrightcovePlaybackItem::class.java
            "programme" -> Programme::class.java
            "sectionModule" -> SectionModule::class.java
            "show" -> Show::class.java
            "showVideo" -> ShowVideo::class.java
            "showVideoList" -> ShowVideoList::class.java
            "sportVideo" -> SportsVideo::class.java
            "newsVideo" -> NewsVideo::class.java
            "sport" -> Sport::class.java
            "competition" -> Competition::class.java
            "homePage" -> HomePage::class.java
            "news" -> News::class.java
            else -> BaseMediaItem::class.java
        }
        // The whole element is passed on, so every field, "type" included, is mapped by the chosen
        // class's own fields.
        return context.deserialize(json, cls)
    }
}
