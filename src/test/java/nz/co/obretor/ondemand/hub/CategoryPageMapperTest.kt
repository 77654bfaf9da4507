/*
 * Fetches the /tv-shows page through ContentServiceBroker and passes the same page object twice to
 * one CategoryPageMapper. It then reads the page's own ContentGrid after both passes, which shows
 * that mapping changes the page's grid in place. The flags from the two results tell which pass
 * added the hero shows.
 */
package nz.co.obretor.ondemand.hub

import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ContentGrid
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import nz.co.obretor.ondemand.common.service.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The hub page's mapping: the featured shows lead the grid as one padded row, once however often the page is mapped. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CategoryPageMapperTest {

    @Test
    fun `a hub's featured shows lead its grid once, padded to a full row`() {
        StandIn.join()
        // ignoreCache makes the fetch go to the server rather than reuse a copy kept by an earlier
        // test.
        val page = ContentServiceBroker.instance.getPage("/tv-shows", ignoreCache = true).blockingGet()
        val mapper = CategoryPageMapper(HubPresenterTV(ContentServiceBroker.instance, "/tv-shows"), "tv-shows")

        val first = mapper(page)
        val again = mapper(page)

        val grid = page.mainSlot!!.modules.single { it is ContentGrid }.items.map { it.href.substringAfterLast('/') }
        // The featured shows 101 and 102 are padded with three empty hrefs to a row of five,
        // followed by the grid's own items. The second pass adds no second copy.
        assertEquals(listOf("101", "102", "", "", "", "101", "102", "104"), grid)
        assertTrue(first.showHeroShows)
        // Only the first mapping reports hero shows.
        assertFalse(again.showHeroShows)
        assertFalse(first.showFeatured)
    }
}
