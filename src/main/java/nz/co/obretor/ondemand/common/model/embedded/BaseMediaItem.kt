/*
 * Serializable, Gson-mapped base for media items that holds display metadata such as flags,
 * certification, images, a page reference and text fields. The boolean flags start false, except
 * available, which starts true. formatHeroTitle tidies the title for display, and update refreshes
 * the display fields from a newer item.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.PageRef

import nz.co.obretor.ondemand.play.model.embedded.Image

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class BaseMediaItem : EmbeddedItem(), Serializable {
    @SerializedName("audioDescriptioned")
    var audioDescriptioned: Boolean = false

    @SerializedName("captioned")
    var captioned: Boolean = false

    @SerializedName("certification")
    var certification: String? = null

    @SerializedName("coverImage")
    var coverImage: Image? = null

    @SerializedName("duration")
    var duration: String? = null

    @SerializedName("hd")
    var hd: Boolean = false

    @SerializedName("logo")
    var logo: Image? = null

    @SerializedName("page")
    var page: PageRef? = null

    @SerializedName("portraitTileImage")
    var portraitTileImage: Image? = null

    @SerializedName("searchDescription")
    var searchDescription: String? = null

    @SerializedName("synopsis")
    var synopsis: String? = null

    @SerializedName("tileImage")
    var tileImage: Image? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("available")
    var available: Boolean = true

    /**
     * Null stays null; otherwise leading and trailing whitespace is removed, so "  News " becomes
     * "News".
     */
    fun formatHeroTitle(): String? {
        return title?.trim()
    }

    /**
     * Copies only title, synopsis and the three images from item, including nulls. Flags, logo,
     * page, certification and the other fields keep their current values.
     */
    fun update(item: BaseMediaItem) {
        this.title = item.title
        this.synopsis = item.synopsis
        this.coverImage = item.coverImage
        this.tileImage = item.tileImage
        this.portraitTileImage = item.portraitTileImage
    }

}
