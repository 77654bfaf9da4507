/*
 * Adds a no-favourites flag and rich text whose plain text splits at the first period into a title
 * and a message, recomputed on every read.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.RichText

import com.google.gson.annotations.SerializedName

// Represents the featured favourites module
class FeaturedFavourites : FeaturedContent() {
    @SerializedName(value = "displayNoFavouritesMessage")
    var displayNoFavouritesMessage: Boolean = false
    var noFavouritesTitle: String? = null
        get() {
            // For "No favourites yet. Tap a heart" the title is "No favourites yet"; with no
            // period it is null.
            return noFavouritesText?.getPlainText()?.let {
                val i = it.indexOf(".")
                if (i >= 0 && i < it.length) {
                    it.substring(startIndex = 0, endIndex = i)
                } else {
                    null
                }
            }
        }
    var noFavouritesMessage: CharSequence? = null
        get() {
            return noFavouritesText?.getPlainText()?.let {
                var message = it
                val i = it.indexOf(".")
                // The message keeps the text after the period, leading space included; with no
                // period, or a period at index 0, the whole text is returned.
                if (i > 0 && i < it.length) {
                    message = it.substring(startIndex = i.inc())
                }
                return message
            }
        }

    @SerializedName(value = "noFavourites")
    var noFavouritesText: RichText? = null
}
