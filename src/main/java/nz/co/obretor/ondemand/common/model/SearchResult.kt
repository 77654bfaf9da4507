package nz.co.obretor.ondemand.common.model

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.EmbeddedItem
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module

/** A search answer: the matching media items, and modules featured above them. */
class SearchResult : BaseAnalyticsModel() {
    @SerializedName("featuredContent") var featuredContent: List<Module>? = null
    @SerializedName("results") var results: List<EmbeddedItem>? = null
}
