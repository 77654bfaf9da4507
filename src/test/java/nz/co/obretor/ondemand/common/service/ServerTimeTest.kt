/*
 * Launches the app against the server and checks that OnDemandApp.shared took the server's time:
 * the flag is set and serverTimeBase falls on a whole minute. 60 000 ms is one minute, so any
 * leftover seconds or milliseconds would make the remainder non-zero.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.AppDriver
import nz.co.obretor.ondemand.OnDemandApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ServerTimeTest {

    @After
    fun leave() = AppDriver.closeAll()

    @Test
    fun `the app takes the server's time when it starts`() {
        AppDriver.startServer()
        AppDriver().signIn().launch()

        val app = OnDemandApp.shared
        // Set only once an answer of the dateTime query was read; the API gives whole minutes.
        assertTrue(app.pendingFlag)
        assertEquals(0L, app.serverTimeBase.time % 60_000)
    }
}
