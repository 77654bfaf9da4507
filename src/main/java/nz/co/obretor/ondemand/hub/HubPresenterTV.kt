/*
 * Fetches the hub page and hands it on as view state, mapped with the link's last path segment.
 * Results go to CategoryPageEmitter, and loading goes to FirstAttachLoaderToggle.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.service.ContentServiceBroker

/**
 * Loads the hub page at [hubLink] (for example "/movies" or "/tv-shows") each time a view attaches
 * and emits it, mapped by [CategoryPageMapper], as a [CategoryItem.SingleCategory].
 */
class HubPresenterTV(
    private val contentApi: ContentServiceBroker,
    private val hubLink: String
) : BaseTVPresenter<HubPresenterTV.CategoryItem, HubPresenterTV>() {

    /**
     * The position a state carries is its contentPosition.
     */
    sealed class CategoryItem {
        abstract fun getPosition(): Int

        data class SingleCategory(
            val page: Page?,
            val contentPosition: Int,
            val contentTitle: String?,
            val showHeroShows: Boolean,
            val showHero: Boolean,
            val showFeatured: Boolean,
            val showBeltImages: Boolean,
            val isBrandedChannel: Boolean
        ) : CategoryItem() {
            override fun getPosition(): Int = contentPosition
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // For "/movies" the mapper gets "movies"; a link without '/' is passed whole, and an empty
        // link gives an empty name.
        val category = contentApi.getPage(hubLink).map(CategoryPageMapper(this, hubLink.substringAfterLast('/')))
        // Requests are tagged "API_TAG_HUB" and started anew on every attach.
        subscribeSingle(
            category,
            onSuccess = CategoryPageEmitter(this),
            loadingIndication = FirstAttachLoaderToggle(this),
            tag = "API_TAG_HUB"
        )
    }
}
