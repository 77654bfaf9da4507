/*
 * Holds one process-wide map of EmbeddedItem objects keyed by id, reached through shared, which
 * lazily returns the Holder instance, so every caller adds, looks up and removes items in the same
 * map.
 */
package nz.co.obretor.ondemand.play.model.utility

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem

class MediaDataService private constructor() {

    companion object {
        val shared: MediaDataService by lazy { Holder.INSTANCE }
    }

    object Holder {
        val INSTANCE = MediaDataService()
    }

    var items: MutableMap<String, EmbeddedItem> = mutableMapOf()

    /**
     * An item whose id is already in the map replaces the stored one.
     */
    fun addEmbedded(item: EmbeddedItem) {
        items.put(item.id , item)
    }

    fun addEntries(entries: Map<String, EmbeddedItem>) {
        items.putAll(entries)
    }

    fun getMediaItem(id: String?): EmbeddedItem? {
        if (id == null) {
            return null
        }
        return items[id]
    }

    fun removeItem(id: String?) {
        if (id != null) {
            items.remove(id)
        }
    }
}
