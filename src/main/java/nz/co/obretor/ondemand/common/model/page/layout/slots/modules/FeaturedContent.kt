/*
 * Adds a content link read from the "moreLink" JSON key and exposes it through the moreLink
 * property, which Module otherwise leaves null.
 */
package nz.co.obretor.ondemand.common.model.page.layout.slots.modules

import com.google.gson.annotations.SerializedName

import nz.co.obretor.ondemand.common.model.ContentLink

// Represents the featured content module
open class FeaturedContent : Module() {
    @SerializedName(value = "moreLink")
    var moreContentLink: ContentLink? = null
    var itemsTaken: Boolean = false

    override val moreLink: ContentLink?
        get() {
            return moreContentLink
        }
}
