package nz.co.obretor.ondemand.common.model.page.layout

import com.google.gson.annotations.SerializedName
import nz.co.obretor.ondemand.common.model.embedded.CategoryItem
import nz.co.obretor.ondemand.common.service.MediaDataService

/** The layout of a category page; its category is resolved from the page's embedded items. */
class CategoryLayout : Layout() {
    @SerializedName("categoryHref") var categoryHref: String? = null

    val category: CategoryItem?
        get() = MediaDataService.shared.getMediaItem(categoryHref) as? CategoryItem
}
