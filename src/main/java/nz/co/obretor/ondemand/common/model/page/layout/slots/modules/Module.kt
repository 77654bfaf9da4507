/*
 * Base type for page modules, holding fields that Gson fills from JSON and deciding equality from
 * them. Equality compares the scalar fields and the badge list, the sizes of items and embedded,
 * and each item's href and link in order. hashCode mixes the same fields but takes only the sizes
 * of the two collections. The tile-layout checks map the tileLayout string to display kinds.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nz.co.obretor.ondemand.common.model.Badge
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem

/*
* Represents a basic Module.
*/
open class Module : BaseAnalyticsModel(), Serializable {
	// Members
	@SerializedName(value = "id")
	var id: String = ""

	@SerializedName(value = "type")
	var type: String? = null

	@SerializedName(value = "tileLayout")
	var tileLayout: String? = null

	var position: Int? = null
	@SerializedName(value = "title")
	var title: String? = null

	@SerializedName(value = "items")
	var items: MutableList<ContentLink> = mutableListOf()

    @SerializedName("suppresedBadges")
    var suppressedBadges: List<Badge> = listOf()

	@SerializedName(value = "nextPage")
	var nextPage: String? = null

    /**
     * Left out of equals and hashCode, so two modules that differ only here compare equal.
     */
    var preselectedItemPosition: Int = 0

	@SerializedName(value = "_embedded")
	var embedded: Map<String, EmbeddedItem> = mapOf()

	// Overrides
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (javaClass != other?.javaClass) return false

		other as Module

		if (id != other.id) return false
		if (type != other.type) return false
		if (tileLayout != other.tileLayout) return false
		if (title != other.title) return false
		// Sizes are checked first so that the indexed loop below can read other.items[i] without
		// going out of bounds.
		if (items.size != other.items.size) return false
		if (suppressedBadges != other.suppressedBadges) return false
		if (nextPage != other.nextPage) return false
		if (embedded.size != other.embedded.size) return false
		if (position != other.position) return false

		items.forEachIndexed { i, item ->
			if (item.href != other.items[i].href ||
					item.link != other.items[i].link) {
				return false
			}
		}

		return true
	}

	// Getters/Setters
	open val moreLink: ContentLink?
		get() = null

	fun hasCircularTiles(): Boolean {
		// Calling equals on the literal makes a null tileLayout return false.
		return "fullWidthCircular".equals(tileLayout, ignoreCase = true)
	}

	fun hasFullWidthMediumOrLargeTiles(): Boolean {
		// Unlike hasLargeLandscapeTiles, this match is case-sensitive: "FullWidthLarge" gives
		// false here but true there.
		return tileLayout?.let { "fullWidthMedium" == it
				|| "fullWidthLarge" == it } ?: false
	}

	fun hasLargeLandscapeTiles(): Boolean {
		return tileLayout?.let { "fullWidthLarge".equals(it, ignoreCase = true)
				|| "fullWidthMedium".equals(it, ignoreCase = true) } ?: false
	}

	fun hasMovieTiles(): Boolean {
		return tileLayout?.let { "fullWidthPortrait".equals(it, ignoreCase = true) } ?: false
	}

	override fun hashCode(): Int {
		var result = id.hashCode()
		result = 31 * result + (type?.hashCode() ?: 0)
		result = 31 * result + (tileLayout?.hashCode() ?: 0)
		result = 31 * result + (title?.hashCode() ?: 0)
		// Items and embedded add only their sizes, which equals also requires to match.
		result = 31 * result + items.size
		result = 31 * result + suppressedBadges.hashCode()
		result = 31 * result + (nextPage?.hashCode() ?: 0)
		result = 31 * result + embedded.size
		result = 31 * result + (position ?: 0)

		return result
	}

}
