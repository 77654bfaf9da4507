/*
 * A Gson model for a paged list of show videos: a label, a next-page reference, content links, and
 * an _embedded map whose items the list adapter stores in the shared media cache.
 */
package nz.co.obretor.ondemand.common.model.embedded

import nz.co.obretor.ondemand.play.model.embedded.PageRef

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.ContentLink

@Suppress("UNUSED")
open class ShowVideoList: EmbeddedItem() {

    @SerializedName("label") var label: String = ""
    @SerializedName("nextPage") var nextPage: String? = null
    @SerializedName("page") var href: PageRef? = null
    @SerializedName("content") var content: List<ContentLink> = listOf()
    @SerializedName("_embedded") var embedded: Map<String, EmbeddedItem> = mapOf()
}
