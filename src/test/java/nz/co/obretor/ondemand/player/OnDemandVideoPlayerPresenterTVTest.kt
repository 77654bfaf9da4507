/*
 * Calls reportPlayProgress directly on a presenter for episode 1012 and reads the saved watched
 * seconds back through the GraphQL API. The calls pass position and duration in milliseconds, then
 * two flags. settled sleeps 300 ms before reading, so a save that should not happen has had time
 * to show up.
 */
package nz.co.obretor.ondemand.player

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.common.service.TvnzPlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules for saving how far an on-demand episode was watched. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OnDemandVideoPlayerPresenterTVTest {

    @Test
    fun `progress of ads and short clips is not saved, and a save within 100 ms of the last one is dropped`() {
        val app = AppDriver().signIn()
        val presenter = OnDemandVideoPlayerPresenterTV("1012", "Harbour Lights")
        fun watched() = TvnzPlay.GRAPHQL_API().video("1012").blockingGet().watchedInSeconds() ?: 0
        fun settled(): Int { Thread.sleep(300); return watched() }
        // The episode length, 2,580,000 ms, is 43 minutes, far longer than the 60,000 ms clip used
        // below.
        val episode = 2_580_000

        presenter.reportPlayProgress(30_000, episode, false, false)
        app.idleUntil { watched() == 30 }

        // Waiting past 100 ms keeps the next report clear of the timing rule, so only the flag
        // decides it.
        Thread.sleep(150)
        presenter.reportPlayProgress(40_000, episode, true, false)
        // Position 40,000 with the first flag set is not saved, so the stored value stays 30.
        assertEquals(30, settled())
        presenter.reportPlayProgress(50_000, 60_000, false, false)
        // A 60,000 ms duration counts as a short clip, so 50 seconds is not saved.
        assertEquals(30, settled())

        presenter.reportPlayProgress(60_000, episode, false, false)
        presenter.reportPlayProgress(70_000, episode, false, false)
        // The report at 70,000 comes within 100 ms of the one at 60,000 and is dropped, leaving 60
        // rather than 70.
        assertEquals(60, settled())
    }
}
