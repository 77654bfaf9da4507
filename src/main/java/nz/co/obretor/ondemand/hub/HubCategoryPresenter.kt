/*
 * Fetches a page from the content broker when the view attaches and hands the view one
 * SingleCategory built from it. The mapping only decides the favourites flags and branding.
 * Favourites pages are never branded and get isEmptyFavourites when lists should not show, and
 * pages with no module or group module items are unbranded too. On error the view gets an item
 * with no page and showTop set to true. Results reach the view only through withView, under the
 * tag API_TAG_CATEGORY.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.service.ContentServiceBroker

class HubCategoryPresenter(application: OnDemandApp,
                           private val contentApi: ContentServiceBroker,
                           private val contentLink: String) :
        BaseTVPresenter<HubCategoryPresenter.CategoryItem, HubCategoryPresenter>() {

    override fun onViewAttached() {
        super.onViewAttached()
        loadCategory()
    }

    private fun loadCategory() {
        val category = contentApi.getPage(contentLink).map { page ->
            val isBranded = page.brand != null && page.brand.enabled
            if (page.isFavorites) {
                if (page.shouldShowLists) {
                    CategoryItem.SingleCategory(page = page, contentPosition = NO_POSITION, contentTitle = "", showTop = false, isBrandedChannel = false)
                } else {
                    // Render an empty favourites view
                    CategoryItem.SingleCategory(page = page, contentPosition = NO_POSITION, contentTitle = "", showTop = false, isBrandedChannel = false, isEmptyFavourites = true)
                }
            } else if (page.moduleItems?.isEmpty() != false &&
                    page.groupModuleItems?.isEmpty() != false) {
                // This branch is taken when both lists are null or empty, because isEmpty() !=
                // false is true for null.
                CategoryItem.SingleCategory(page = page, showTop = false, contentPosition = NO_POSITION, contentTitle = "", isBrandedChannel = false)
            } else {
                CategoryItem.SingleCategory(page = page, contentPosition = NO_POSITION, contentTitle = "", showTop = false, isBrandedChannel = isBranded)
            }
        }
        execute(category, { content ->
            withView {
                this.finaliseLoadContents(content)
            }
        }, null, {
            withView {
                // The error path is the only one that sets showTop to true.
                this.finaliseLoadContents(CategoryItem.SingleCategory(showTop = true, page = null, contentPosition = NO_POSITION, contentTitle = "", isBrandedChannel = false))
            }
        }, "API_TAG_CATEGORY")
    }

    /**
     * contentTitle and showTop are plain constructor parameters here and not properties.
     * SingleCategory holds its own copies.
     */
    sealed class CategoryItem(open val page: Page?, open val contentPosition: Int, contentTitle: String, showTop: Boolean, open val isBrandedChannel: Boolean) {

        data class SingleCategory(override val page: Page?, override val contentPosition: Int, val contentTitle: String, val showTop: Boolean, val hasBelts: Boolean = false, val isFavourites: Boolean = false, val isEmptyFavourites: Boolean = false, override val isBrandedChannel: Boolean) : CategoryItem(page, contentPosition, contentTitle, showTop, isBrandedChannel)
    }

    companion object {
        /**
         * Every item this presenter builds uses 0 as its content position.
         */
        const val NO_POSITION = 0
    }
}
