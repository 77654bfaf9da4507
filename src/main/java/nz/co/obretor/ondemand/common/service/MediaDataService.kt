/*
 * Keeps one process-wide map of embedded items, reached through shared, so other code can store
 * items and later fetch or drop them by string key.
 */
package nz.co.obretor.ondemand.common.service

import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem

// Stores embedded items, keyed by href, for later lookup
class MediaDataService private constructor() {

    companion object {
        val shared: MediaDataService by lazy { Holder.INSTANCE }
    }

    object Holder { val INSTANCE = MediaDataService() }

    private val items = mutableMapOf<String, EmbeddedItem>()

    /**
     * The key is the item's id, so adding a second item with the same id replaces the first.
     */
    fun addEmbedded(item: EmbeddedItem) {
        items[item.id] = item
    }

    /**
     * Merges the given map into the store, and entries whose keys are already present overwrite
     * the stored items.
     */
    fun addEntries(entries: Map<String, EmbeddedItem>) {
        items += entries
    }

    fun getMediaItem(href: String?): EmbeddedItem? {

        if (href == null) {
            Logger.e("Can't find mediaItem with href=$href")
            return null
        }

        // Also returns null when nothing is stored under the key, but only a null href is logged.
        return items[href]
    }

    fun removeItem(href: String?) {
        if (href == null) return

        items.remove(href)
    }
}
