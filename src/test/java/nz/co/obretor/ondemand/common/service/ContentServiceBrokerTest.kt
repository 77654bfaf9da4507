/*
 * Reads pages, EPG channels and search from the content API after a new login. Each listed item is
 * resolved by href through MediaDataService.shared.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.ChannelPlayer
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.EpgRow
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.HeroTile
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContentServiceBrokerTest {
    private val api get() = TvnzPlay.CONTENT_API()

    @Before
    fun setUp() {
        val email = StandIn.join()
        TvnzPlay.CONSUMER_API().login(email, "secret1").blockingGet()
    }

    @Test
    fun homePageHoldsTheHeroAndBeltsWhoseItemsAndNextPagesResolve() {
        val page = api.getPage("/", ignoreCache = true).blockingGet()

        val hero = page.heroSlot!!.modules.single() as HeroTile
        assertEquals("Harbour Lights", (hero.mediaItem as Show).title)
        val belts = page.mainSlot!!.modules
        assertEquals(listOf("Drama", "Comedy", "Live channels", "Sport", "Browse categories"), belts.map { it.title })
        // Belt items hold only hrefs, and every one must resolve once the page has been read.
        assertTrue(belts.all { belt -> belt.items.all { MediaDataService.shared.getMediaItem(it.href) != null } })
        // The first belt's next page holds one more show and points to no further page.
        val rest = api.getModuleNextPage(belts[0].nextPage!!).blockingGet()
        assertEquals(listOf("The Long Way Home"), rest.items.map { (MediaDataService.shared.getMediaItem(it.href) as Show).title })
        assertEquals(null, rest.nextPage)
    }

    @Test
    fun eachEpgChannelPageHoldsItsPlayerAndTheProgrammesStillToEnd() {
        val channels = api.getEpgChannels().blockingGet()
        // The server lists four channels, and the first one's pageHref leads to its page.
        assertEquals(4, channels.size)
        val page = api.getPage(channels[0].pageHref!!, ignoreCache = true).blockingGet()

        val modules = page.heroSlot!!.modules
        assertEquals(channels[0].channel, (modules[0] as ChannelPlayer).getChannel())
        val programmes = (modules[1] as EpgRow).getChannelEPG()
        // Every offTime must lie after now, so programmes that have already ended are left out.
        assertTrue(programmes.isNotEmpty() && programmes.all { it.offTime!!.after(Date()) })
    }

    @Test
    fun searchFindsShowsByTitle() {
        val results = api.search("harbour").blockingGet().results!!
        assertEquals(listOf("Harbour Lights"), results.map { (it as Show).title })
    }
}
