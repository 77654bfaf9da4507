/*
 * Writes preferences through the preferences API and reads them back through other APIs. A
 * favourite is read through the my-favourites category page, and a watched duration through the
 * GraphQL video query.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.common.model.embedded.Show
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PreferencesServiceBrokerTest {
    private val api get() = TvnzPlay.PREFERENCES_API()

    @Before
    fun setUp() {
        val email = StandIn.join()
        TvnzPlay.CONSUMER_API().login(email, "secret1").blockingGet()
    }

    @Test
    fun aFavouriteShowIsListedOnMyFavourites() {
        // The show's preferencesHref comes from the show page's embedded items, so the page has to
        // be read first.
        val show = TvnzPlay.CONTENT_API().getPage("/shows/101", ignoreCache = true).blockingGet().embedded.values.filterIsInstance<Show>().first()

        assertTrue(api.setFavourite(show.preferencesHref!!, true).blockingGet().isFavorite)

        val favourites = TvnzPlay.CONTENT_API().getPage("/categories/my-favourites", ignoreCache = true).blockingGet()
        val titles = favourites.mainSlot!!.modules.single().items.map { (MediaDataService.shared.getMediaItem(it.href) as Show).title }
        assertEquals(listOf("Harbour Lights"), titles)
    }

    @Test
    fun theWatchedDurationComesBackWithTheVideo() {
        // The 600 000 is in milliseconds, and watchedInSeconds must report 600.
        api.setDurationWatched("/api/v1/android/play/episodes/1011", 600_000).blockingAwait()

        assertEquals(600, TvnzPlay.GRAPHQL_API().video("1011").blockingGet().watchedInSeconds())
    }
}
