package nz.co.obretor.ondemand.common.model.page.layout

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

/**
 * Picks the Layout subclass from the exact "type"; a missing or empty type gives no layout, an
 * unknown one a BasicLayout.
 */
class LayoutGsonAdapter : JsonDeserializer<Layout> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext): Layout? {
        val jsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val type = jsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        if (type.isNullOrEmpty()) return null
        val cls = when (type) {
            "showEpisodeLayout", "bigScreenPlayerPageLayout" -> ShowEpisodeLayout::class.java
            "sportVideoLayout", "bigScreenSportVideoLayout" -> SportVideoLayout::class.java
            "categoryLayout" -> CategoryLayout::class.java
            else -> BasicLayout::class.java
        }
        return context.deserialize(json, cls)
    }
}
