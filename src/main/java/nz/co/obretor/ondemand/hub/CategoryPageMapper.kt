/*
 * Maps a loaded page to the single-category item the hub shows. It reports the page's analytics
 * when an activity is present, and derives the hero, hero-show, featured and belt-image flags from
 * the page's slots. It may also insert hero-slot links at the top of the page's first content
 * grid.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.page.Page
import nz.co.obretor.ondemand.common.model.page.layout.CategoryLayout
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedContent
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.FeaturedFavourites

class CategoryPageMapper(
    private val presenter: HubPresenterTV,
    private val categoryId: String
) : (Page) -> HubPresenterTV.CategoryItem.SingleCategory {
    override fun invoke(page: Page): HubPresenterTV.CategoryItem.SingleCategory {
        val view = presenter.view

        view?.activity?.let {
            Segment.shared.track(
                it, page.analytics
            )
            Segment.shared.track(it, page.analyticsV2, true)
        }

        val shouldDisplayFeatured =
            categoryId.equals("my-favourites", ignoreCase = true)
        // Elvis binds tighter than >, so this means the main slot has at least one FeaturedContent
        // module.
        var shouldDisplayHero = page.mainSlot?.modules?.filterIsInstance(FeaturedContent::class.java)?.size ?: 0 > 0
        val featuredContentZero: FeaturedContent? = page.heroSlot?.modules?.filterIsInstance(FeaturedContent::class.java)?.firstOrNull()
        // The run block runs only if the left side holds, so its side effects happen only then.
        val shouldDisplayHeroShows = (shouldDisplayFeatured
            || page.mainSlot?.modules?.firstOrNull { it is ContentGrid }?.items?.size ?: 0 > 0)
            && run {
                if (shouldDisplayFeatured) {
                    shouldDisplayHero = false
                }

                val heroShows = page.heroSlot?.modules?.asSequence()?.map(HeroShowsMapper)?.flatten()?.toList()
                    ?: emptyList()

                // There are no hero shows for the featured category, for an empty hero slot, or
                // when the first FeaturedContent is already taken.
                if (shouldDisplayFeatured || heroShows.isEmpty() || featuredContentZero?.itemsTaken ?: false) {
                    false
                } else {
                    val copiedList = ArrayList(heroShows)

                    // pad the hero shows up to five entries
                    for (i in heroShows.size until 5) {
                        copiedList.add(ContentLink())
                    }

                    val contentGridItems = page.mainSlot?.modules?.firstOrNull { it is ContentGrid }?.items
                    // Example: three hero links plus two blank ContentLinks make five; unless the
                    // grid's first five items contain them all, they are inserted at index 0 of
                    // the page's grid.
                    val hasHeroShows = (contentGridItems?.take(5) ?: emptyList()).containsAll(copiedList)

                    if(!hasHeroShows) {
                        contentGridItems?.addAll(0, copiedList)
                    }

                    // A later mapping of the same page then returns false here rather than
                    // inserting again.
                    featuredContentZero?.itemsTaken = true
                    true
                }
            }

        val shouldDisplayBeltImages = if (shouldDisplayFeatured) {
            val collection = page.mainSlot?.modules
                ?.filterIsInstance(FeaturedFavourites::class.java)
                ?.let {
                    val collection2: MutableList<ContentLink> = mutableListOf()
                    it.forEach { contentLink -> collection2.addAll(contentLink.items) }

                    collection2
                }

            // True for the featured category when its FeaturedFavourites modules hold no links or
            // none exist.
            collection == null || collection.isNullOrEmpty()
        } else {
            false
        }

        // Position falls back to 0 when the presenter has no view state.
        return HubPresenterTV.CategoryItem.SingleCategory(
            page,
            presenter.viewState?.getPosition() ?: 0,
            page.title,
            shouldDisplayHeroShows,
            shouldDisplayHero,
            shouldDisplayFeatured,
            shouldDisplayBeltImages,
            (page.layout as? CategoryLayout)?.category?.logo != null
        )
    }
}
