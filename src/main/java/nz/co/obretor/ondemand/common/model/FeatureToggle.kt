package nz.co.obretor.ondemand.common.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.lang.reflect.Type

/** A feature toggle of the API: whether it is on, and its optional settings. */
class FeatureToggle : Serializable {
    @SerializedName("enabled")
    var enabled: Boolean = false

    @SerializedName("config")
    var config: FeatureToggleConfig? = null

    override fun toString(): String = "FeatureToggle(enabled=$enabled)"
}

/**
 * A toggle's settings: string values in properties, any other value in unrecognisedProperties.
 */
class FeatureToggleConfig : Serializable {
    var properties: Map<String, String>? = null
    var unrecognisedProperties: Map<String, Any?> = emptyMap()
}

/** Splits a toggle config object into its string values and the rest. */
class FeatureToggleConfigAdapter : JsonDeserializer<FeatureToggleConfig> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): FeatureToggleConfig? {
        val jsonObject = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val strings = HashMap<String, String>()
        val others = HashMap<String, Any?>()
        for ((key, value) in jsonObject.entrySet()) {
            if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                strings[key] = value.asString
            } else {
                others[key] = when {
                    value.isJsonNull -> null
                    value.isJsonPrimitive && value.asJsonPrimitive.isBoolean -> value.asBoolean
                    value.isJsonPrimitive -> value.asNumber
                    else -> value.toString()
                }
            }
        }
        return FeatureToggleConfig().apply {
            properties = strings
            unrecognisedProperties = others
        }
    }
}
