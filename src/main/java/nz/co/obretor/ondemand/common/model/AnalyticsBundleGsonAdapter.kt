package nz.co.obretor.ondemand.common.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import nz.co.obretor.ondemand.play.model.GoogleAnalyticsBundle
import nz.co.obretor.ondemand.play.model.NielsenAnalyticsBundle
import nz.co.obretor.ondemand.common.model.SegmentAnalyticsBundle

/**
 * Picks the bundle class from the JSON "type": Segment screen/page/track, GA, Nielsen, Youbora.
 * An object of another type (or without one) gives null, so unknown trackers are skipped.
 */
class AnalyticsBundleGsonAdapter : JsonDeserializer<AnalyticsBundle> {
    private val gson = Gson()

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): AnalyticsBundle? {
        val jsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val type = jsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString ?: return null
        val cls: Class<out AnalyticsBundle> = when {
            type.startsWith("segment-") -> SegmentAnalyticsBundle::class.java
            type.startsWith("ga-") -> GoogleAnalyticsBundle::class.java
            type == NielsenAnalyticsBundle.TYPE -> NielsenAnalyticsBundle::class.java
            type == YouboraAnalyticsConfig.TYPE -> YouboraAnalyticsConfig::class.java
            else -> return null
        }
        return gson.fromJson(jsonObject, cls)
    }
}
