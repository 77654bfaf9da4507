/*
 * Models one page-layout module read from JSON by Gson: its type, layout, title, paging link,
 * embedded items and content links. It inherits from BaseAnalyticsModel. Equality is hand-written:
 * equals compares the scalar fields directly, checks `embedded` only by size, and compares `items`
 * pair by pair on `href` and `link`. hashCode instead folds in the full `items` list and
 * `embedded` map.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.play.model.ContentLink
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem

open class Module : BaseAnalyticsModel() {

    @SerializedName("id") var id: String = ""

    @SerializedName("type")
    var type: String? = null

    @SerializedName("tileLayout")
    var tileLayout: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("nextPage")
    var nextPage: String? = null

    @SerializedName("_embedded")
    var embedded: Map<String, EmbeddedItem> = mapOf()

    @SerializedName("items")
    var items: List<ContentLink> = ArrayList()

    @SerializedName("suppresedBadges")
    var suppressedBadges: List<Badge> = listOf()

    /**
     * This field has no annotation, so Gson maps it by its own field name.
     */
    var position: Int? = null

    /**
     * The base module has no more-link and always returns null. Subclasses may override this.
     */
    open fun getMoreLink() : ContentLink? { return null }

    /**
     * True only when the layout is exactly "fullWidthCircular", with case counted.
     */
    fun hasCircularTiles(): Boolean = tileLayout != null && tileLayout == "fullWidthCircular"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing classes, not using `is`, means a subclass instance never equals a plain
        // Module.
        if (javaClass != other?.javaClass) return false

        other as Module

        if (id != other.id) return false
        if (type != other.type) return false
        if (tileLayout != other.tileLayout) return false
        if (title != other.title) return false
        // The size check has to come before the loop below, which indexes `other.items` by
        // position.
        if (items.size != other.items.size) return false
        if (suppressedBadges != other.suppressedBadges) return false
        if (nextPage != other.nextPage) return false
        if (embedded.size != other.embedded.size) return false
        if (position != other.position) return false
        items.forEachIndexed { index, link ->
            if (link.href != other.items[index].href || link.link != other.items[index].link) return false
        }

        return true
    }

    /**
     * Uses the usual multiply-by-31 fold. Null fields and a null position each add 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (tileLayout?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + items.hashCode()
        result = 31 * result + suppressedBadges.hashCode()
        result = 31 * result + (nextPage?.hashCode() ?: 0)
        result = 31 * result + embedded.hashCode()
        result = 31 * result + (position ?: 0)
        return result
    }
}
