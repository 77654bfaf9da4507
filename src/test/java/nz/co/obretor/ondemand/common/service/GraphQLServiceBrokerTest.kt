/*
 * Runs video and show queries against the GraphQL API after a new login. It checks how failures
 * become the app's exception classes, both from HTTP status codes and from an error inside the
 * answer.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.common.exception.TVNZNotFoundException
import nz.co.obretor.ondemand.common.exception.TVNZServerError
import nz.co.obretor.ondemand.common.exception.TooManyRequestsError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GraphQLServiceBrokerTest {
    private val api get() = TvnzPlay.GRAPHQL_API()

    @Before
    fun setUp() {
        val email = StandIn.join()
        TvnzPlay.CONSUMER_API().login(email, "secret1").blockingGet()
    }

    @Test
    fun videoAndShowAreReadFromTheirQueries() {
        val video = api.video("1011").blockingGet()
        assertEquals("1011", video.id)
        assertTrue(video.playback?.payload != null)
        assertEquals("Harbour Lights", api.show("101").blockingGet().title)
    }

    @Test
    fun statusCodesBecomeTheAppsErrors() {
        // Each pair queues one failure with failNext, so the next video query gets that status.
        // The class is compared exactly, so a subclass would not pass.
        for ((code, error) in listOf(401 to InvalidProfileException::class, 404 to TVNZNotFoundException::class,
                429 to TooManyRequestsError::class, 500 to TVNZServerError::class)) {
            StandIn.server.failNext(code)
            val thrown = runCatching { api.video("1011").blockingGet() }.exceptionOrNull()
            assertEquals(error, thrown!!::class)
        }
    }

    @Test
    fun anErrorClassifiedNotFoundInTheAnswerBecomesNotFound() {
        // No show 999 exists. The answer's error classification, not an HTTP status, is what turns
        // into the not-found exception.
        val thrown = runCatching { api.show("999").blockingGet() }.exceptionOrNull()
        assertEquals(TVNZNotFoundException::class, thrown!!::class)
    }
}
