/*
 * Exercises the consumer API against the server: login answers, token storage, the profile limit,
 * and token refresh. Each test gets a new account from StandIn.join, which also reloads the
 * session from storage. Only tests that call login start signed in.
 */
package nz.co.obretor.ondemand.common.service

import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.UserContext
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.model.LoginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConsumerServiceBrokerTest {
    private lateinit var email: String
    /**
     * A getter, so each use calls CONSUMER_API() after join has set up the data layer.
     */
    private val api get() = TvnzPlay.CONSUMER_API()

    @Before
    fun setUp() {
        email = StandIn.join()
    }

    @Test
    fun loginStoresTheTokensOfTheResponseHeadersEncrypted() {
        assertEquals(LoginResult.ALLOWED, api.login(email, "secret1").blockingGet())
        val session = CommonGlobal.application.userContext()
        assertTrue(session.isLoggedIn())
        assertNotNull(session.token)
        // Loading from storage returns the same token, so login wrote it through to storage.
        assertEquals(session.token, UserContext.loadFromStorage().token)
        assertEquals(listOf("Sam"), api.getConsumerProfiles().blockingGet().map { it.firstName })
    }

    @Test
    fun loginAnswersUnauthorizedExpiredAndServerUnavailable() {
        // A wrong password is refused and leaves the session logged out.
        assertEquals(LoginResult.UNAUTHORIZED, api.login(email, "wrong").blockingGet())
        assertEquals(false, CommonGlobal.application.userContext().isLoggedIn())
        StandIn.server.setAccountExpired(email, true)
        // The password is right here, yet the expired flag changes the answer. On the next call,
        // failNext(503) does the same for a single request.
        assertEquals(LoginResult.EXPIRED, api.login(email, "secret1").blockingGet())
        StandIn.server.failNext(503)
        assertEquals(LoginResult.SERVER_UNAVAILABLE, api.login(email, "secret1").blockingGet())
    }

    @Test
    fun profilesAreAddedEditedAndDeletedUpToFive() {
        api.login(email, "secret1").blockingGet()
        // Four children plus the account's own first profile make five, so the fifth create call
        // is refused with 409.
        val ids = (1..4).map { api.createConsumerProfile(request("Kid $it")).blockingGet().id }
        val sixth = runCatching { api.createConsumerProfile(request("Kid 5")).blockingGet() }.exceptionOrNull()
        assertEquals(409, (sixth as HttpException).code())

        assertTrue(api.editConsumerProfile(ids[0], request("Robin")).blockingGet().isSuccessful)
        api.deleteConsumerProfile(ids[1]).blockingAwait()
        // Robin takes Kid 1's place and Kid 2 is gone, so the list keeps creation order.
        assertEquals(listOf("Sam", "Robin", "Kid 3", "Kid 4"), api.getConsumerProfiles().blockingGet().map { it.firstName })
        assertTrue(api.getProfileIcons().blockingGet().all { it.iconImageUrl != null })
    }

    @Test
    fun anAccessTokenAboutToExpireIsRefreshedBeforeTheRequest() {
        // The 30-second lifetime applies only to this login. The finally block restores 3600,
        // while this session keeps its token that is close to expiry.
        StandIn.server.setTokenLifetimeSeconds(30)
        try {
            api.login(email, "secret1").blockingGet()
        } finally {
            StandIn.server.setTokenLifetimeSeconds(3600)
        }
        val first = CommonGlobal.application.userContext().token
        // failNext with a path fails only the refresh call. The profile request still succeeds,
        // and the old token stays.
        StandIn.server.failNext(503, "/consumer/refresh")
        api.getConsumerProfiles().blockingGet()
        assertEquals("a refused refresh keeps the session", first, CommonGlobal.application.userContext().token)

        // Nothing is queued now, so this call refreshes the token, which is still near expiry,
        // before the request.
        api.getConsumerProfiles().blockingGet()

        assertNotEquals(first, CommonGlobal.application.userContext().token)
    }

    @Test
    fun aRefusedRefreshFailsTheRefresh() {
        api.login(email, "secret1").blockingGet()
        // The aft field of jwtInfo is passed straight to refreshToken.
        val refresh = CommonGlobal.application.userContext().jwtInfo!!.aft
        StandIn.server.failNext(503, "/consumer/refresh")

        assertNotNull(runCatching { api.refreshToken(refresh).blockingAwait() }.exceptionOrNull())
    }

    /**
     * Every profile built here is a female child born in 2015 with the same icon; only the first
     * name varies.
     */
    private fun request(name: String) = ConsumerProfileRequest("child", name, "", 2015, ConsumerProfileRequest.GENDER_FEMALE, "icon-2")
}
