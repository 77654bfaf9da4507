/*
 * Turns one EPG list entry into an EpgChannel and fills the shared media store. The adapter reads
 * "type" and "channelHref". It parses each "_embedded" value through the Gson context and
 * registers the results with MediaDataService.shared. The EpgChannel getters then look up
 * channelHref in that store on every read. They only resolve after the adapter has registered the
 * embedded items, and they give null when the lookup does not yield a Channel.
 */
package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nz.co.obretor.ondemand.common.model.embedded.Channel
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.service.MediaDataService

/** A channel of the EPG list; the channel itself is among its embedded items. */
class EpgChannel : Serializable {
    @SerializedName("type") var type: String? = null
    @SerializedName("channelHref") var channelHref: String? = null
    @SerializedName("_embedded") var embedded: Map<String, EmbeddedItem>? = null

    /**
     * This value is not stored on the object, so it reflects whatever the shared store holds for
     * channelHref at the time of reading.
     */
    val channel: Channel?
        get() = MediaDataService.shared.getMediaItem(channelHref) as? Channel

    val pageHref: String? get() = channel?.page?.href
    val logoURL: String? get() = channel?.channelLogoOnLightUrl?.src
    val brandColor: String? get() = channel?.brandColor
    val streamUrl: String? get() = channel?.publisherMetadata?.liveStreamUrl
}

/** Parses an EPG channel and registers its embedded items (the channel) with MediaDataService. */
class EpgChannelGsonAdaptor : com.google.gson.JsonDeserializer<EpgChannel> {
    override fun deserialize(json: com.google.gson.JsonElement?, typeOfT: java.lang.reflect.Type?,
                             context: com.google.gson.JsonDeserializationContext): EpgChannel? {
        if (json == null || !json.isJsonObject) return null
        val epgChannel = EpgChannel()
        val jsonObject = json.asJsonObject
        epgChannel.type = jsonObject.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        epgChannel.channelHref = jsonObject.get("channelHref")?.takeIf { it.isJsonPrimitive }?.asString
        // Entries that parse to null are dropped. A missing "_embedded" object leaves embedded
        // null, so nothing is registered.
        epgChannel.embedded = jsonObject.getAsJsonObject("_embedded")?.entrySet()?.mapNotNull { (key, value) ->
            context.deserialize<EmbeddedItem>(value, EmbeddedItem::class.java)?.let { key to it }
        }?.toMap()
        // This must happen before the channel getters are used, or they find no Channel.
        epgChannel.embedded?.let { MediaDataService.shared.addEntries(it) }
        return epgChannel
    }
}
