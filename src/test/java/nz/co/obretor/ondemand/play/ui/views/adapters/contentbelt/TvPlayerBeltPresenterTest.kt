/*
 * Builds a real belt module from the home page of the signed-in content API and calls
 * TvPlayerBeltPresenter.itemClicked with different kinds of ContentLink. Whatever the click posts
 * to the default EventBus is recorded. setUp signs in, fetches the page and registers the
 * recorder, and tearDown unregisters it, so each test sees only its own events. The tests assert
 * the exact events posted: a navigation for show and more tiles, a long-press event for a
 * programme, and a plain belt-item event for the item named as playing.
 */
package nz.co.obretor.ondemand.play.ui.views.adapters.contentbelt

import android.provider.Settings
import app.events.BeltItemEvent
import nz.co.obretor.ondemand.common.events.BeltItemLongPressEvent
import nz.co.obretor.ondemand.common.events.NavigateEvent
import nz.co.obretor.ondemand.common.model.ContentLink
import nz.co.obretor.ondemand.common.model.embedded.Programme
import nz.co.obretor.ondemand.common.model.embedded.Show
import nz.co.obretor.ondemand.common.model.page.layout.slots.modules.Module
import nz.co.obretor.ondemand.common.service.MediaDataService
import nz.co.obretor.ondemand.common.service.StandIn
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.common.ui.presenters.ModulePresenter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Tile click routing by item type: what a click on a belt tile posts, for each kind of tile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TvPlayerBeltPresenterTest {

    /**
     * Subscribes to the three event types a click can post and keeps them in arrival order. A test
     * can then demand exactly one event with single(), or destructure two.
     */
    class Recorder {
        val events = mutableListOf<Any>()
        @Subscribe fun on(event: NavigateEvent) { events += event }
        @Subscribe fun on(event: BeltItemLongPressEvent) { events += event }
        @Subscribe fun on(event: BeltItemEvent) { events += event }
    }

    private val recorder = Recorder()
    private lateinit var belt: Module

    @Before
    fun setUp() {
        // A device always has an ANDROID_ID; analytics derives its client id from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // blockingGet waits for the login and then the page fetch, so the belt exists before any
        // test starts. A failed call throws here and fails the test.
        val email = StandIn.join()
        TvnzPlay.CONSUMER_API().login(email, "secret1").blockingGet()
        // ignoreCache asks for a fresh page. The first main-slot module titled Drama becomes the
        // belt. Both the !! and first throw if the slot or that module is missing.
        belt = TvnzPlay.CONTENT_API().getPage("/", ignoreCache = true).blockingGet()
            .mainSlot!!.modules.first { it.title == "Drama" }
        // Registered only after sign-in and the fetch, so nothing posted during them is recorded.
        EventBus.getDefault().register(recorder)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(recorder)
    }

    /**
     * A new presenter for each click. itemId is passed through, and the last test uses it to name
     * the item playing now; null names none.
     */
    private fun presenter(itemId: String? = null) = TvPlayerBeltPresenter(belt, ModulePresenter(belt, null), itemId)

    /**
     * Returns the first belt link whose realize() gives a Show, together with that Show.
     * firstNotNullOf throws if the belt has no show tile.
     */
    private fun showTile(): Pair<ContentLink, Show> =
        belt.items.firstNotNullOf { link -> (link.realize() as? Show)?.let { link to it } }

    @Test
    fun showTileOpensTheShowPage() {
        val (link, show) = showTile()

        presenter().itemClicked(link, 0)

        // single() fails if the click posted nothing or more than one event.
        val event = recorder.events.single() as NavigateEvent
        assertEquals(NavigateEvent.Screen.SHOW, event.destination)
        assertEquals(show.showId, event.contentId)
    }

    @Test
    fun moreTileOpensTheCategoryOrTheFilteredHub() {
        // The two more tiles differ only in their inner links. The plain category link must route
        // to CATEGORY, and the filtered tv-shows link to HUB_SUB, each carrying its href as the
        // path.
        val more = ContentLink.createAsMore(ContentLink().apply { link = "/categories/drama"; href = "/categories/drama" })
        val filtered = ContentLink.createAsMore(ContentLink().apply { link = "/tv-shows?genre=drama"; href = "/hubs/tv/drama" })

        presenter().itemClicked(more, 7)
        presenter().itemClicked(filtered, 7)

        // Destructuring depends on arrival order: the first recorded event comes from the category
        // click, the second from the filtered one.
        val (category, hub) = recorder.events.map { it as NavigateEvent }
        assertEquals(NavigateEvent.Screen.CATEGORY, category.destination)
        assertEquals("/categories/drama", category.path)
        assertEquals(NavigateEvent.Screen.HUB_SUB, hub.destination)
        assertEquals("/hubs/tv/drama", hub.path)
    }

    @Test
    fun programmeTileAsksForItsOptionsInsteadOfNavigating() {
        val programme = Programme().apply { id = "programme-1"; type = "programme"; title = "Evening news" }
        // The programme is added to the shared media data service first, so the link built next,
        // which carries only its id and type, has something to resolve to.
        MediaDataService.shared.addEmbedded(programme)
        val link = ContentLink().apply { href = programme.id; type = programme.type }

        presenter().itemClicked(link, 2)

        assertTrue(recorder.events.single() is BeltItemLongPressEvent)
    }

    @Test
    fun tileOfTheItemPlayingNowOnlyReportsItself() {
        val (link, show) = showTile()

        // The same click as in the first test, but with the show's id as itemId: instead of a SHOW
        // navigation, exactly one BeltItemEvent is posted.
        presenter(itemId = show.id).itemClicked(link, 0)

        assertTrue(recorder.events.single() is BeltItemEvent)
    }
}
