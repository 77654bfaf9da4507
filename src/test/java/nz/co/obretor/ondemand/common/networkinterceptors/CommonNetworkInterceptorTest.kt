/*
 * Checks how the network interceptors treat the session and the headers. It joins the data layer
 * to the server through StandIn and logs a new account in before each test. Failure answers are
 * queued with failNext, so the next request gets that status.
 */
package nz.co.obretor.ondemand.common.networkinterceptors

import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.exception.InvalidProfileException
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.StandIn
import nz.co.obretor.ondemand.common.service.TvnzPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CommonNetworkInterceptorTest {
    @Before
    fun setUp() {
        val email = StandIn.join()
        TvnzPlay.CONSUMER_API().login(email, "secret1").blockingGet()
    }

    @Test
    fun unauthorisedContentAnswersClearTheTokens() {
        // Each of 401, 402 and 403 must raise InvalidProfileException and log the session out.
        // setUp then logs in again so the next code starts signed in.
        for (code in 401..403) {
            // Taken before the failing request, so the check afterwards is on the same session
            // object.
            val session = CommonGlobal.application.userContext()
            StandIn.server.failNext(code)
            val thrown = runCatching { TvnzPlay.CONTENT_API().getPage("/news", ignoreCache = true).blockingGet() }.exceptionOrNull()
            assertTrue(thrown is InvalidProfileException)
            assertFalse(session.isLoggedIn())
            setUp()
        }
    }

    @Test
    fun theInvalidProfileErrorHeaderBecomesInvalidProfileException() {
        val api = TvnzPlay.CONSUMER_API()
        // A child profile is created and made current in both the session's profile list and
        // preferences, then deleted on the server. The next request therefore carries a profile id
        // the server no longer has.
        val kid = api.createConsumerProfile(ConsumerProfileRequest("child", "Kid", "", 2015, "male", "icon-2")).blockingGet().id
        CommonGlobal.application.userContext().consumerProfiles = api.getConsumerProfiles().blockingGet()
        CommonGlobal.preference().currentProfileId = kid
        api.deleteConsumerProfile(kid).blockingAwait()

        val thrown = runCatching { api.getConsumerProfiles().blockingGet() }.exceptionOrNull()
        // The message must name the deleted id.
        assertEquals("Invalid profile id $kid", (thrown as InvalidProfileException).message)
    }

    @Test
    fun requestsGoOutUnderALocaleWithItsOwnDigits() {
        val locale = Locale.getDefault()
        // Switches the default locale so anything formatted with it uses that locale's digits. The
        // finally block restores the old locale for the other tests.
        Locale.setDefault(Locale.forLanguageTag("ar"))
        try {
            assertEquals(listOf("Sam"), TvnzPlay.CONSUMER_API().getConsumerProfiles().blockingGet().map { it.firstName })
        } finally {
            Locale.setDefault(locale)
        }
    }
}
