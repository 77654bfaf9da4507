package nz.co.obretor.ondemand.common.model.page

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel
import nz.co.obretor.ondemand.common.model.embedded.BrightcovePlaybackItem
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.page.layout.Layout
import nz.co.obretor.ondemand.common.model.page.layout.slots.Slot
import nz.co.obretor.ondemand.play.model.Advertising

/**
 * A page of the content API: its layout (slots of modules) and the media items its modules link to
 * ("_embedded", registered with MediaDataService when parsed).
 */
open class Page : BaseAnalyticsModel() {
    @SerializedName("id") var id: String = ""
    @SerializedName("type") var type: String = ""
    @SerializedName("url") var url: String = ""
    @SerializedName("title") var title: String = ""
    @SerializedName("layout") var layout: Layout? = null
    @SerializedName("_embedded") var embedded: Map<String, EmbeddedItem> = emptyMap()
    @SerializedName("categoryHref") var categoryHref: String = ""
    @SerializedName("advertising") var advertising: Advertising? = null

    val heroSlot: Slot? get() = layout?.heroSlot
    val topSlot: Slot? get() = layout?.topSlot
    val mainSlot: Slot? get() = layout?.mainSlot
    val belowSlot: Slot? get() = layout?.belowSlot

    /** The favourites category pages ("my-favourites", "my-list"). */
    val isMyFavouritesPage: Boolean
        get() = url.endsWith("/my-favourites") || url.endsWith("/my-list")

    /** The first embedded item of type "brightcovePlayback", if it is one. */
    fun findBrightcovePlaybackItem(): BrightcovePlaybackItem? =
        embedded.values.firstOrNull { it.type == "brightcovePlayback" } as? BrightcovePlaybackItem

    /** Hero, top, main and below slots, in that order (absent ones as null). */
    fun slots(): List<Slot?> = listOf(heroSlot, topSlot, mainSlot, belowSlot)
}

/** The class a page is parsed as (the adapter registered for Page would otherwise call itself). */
class BasicPage : Page()
