package nz.co.obretor.ondemand.common.service

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import nz.co.obretor.ondemand.common.CommonAppDependency
import nz.co.obretor.ondemand.common.CommonGlobal
import nz.co.obretor.ondemand.common.Preference
import nz.co.obretor.ondemand.common.UserContext
import org.robolectric.RuntimeEnvironment
import nz.co.obretor.ondemand.AppDriver
import standin.StandInServer
import java.util.Date
import java.util.UUID

/**
 * Test glue for the data layer: the content-API stand-in (one per JVM, its hosts setting set), and
 * the data layer joined to it the way OnDemandApp joins it — CommonGlobal.init with a dependency
 * that keeps the session in UserContext.
 */
object StandIn : CommonAppDependency {
    val server: StandInServer get() = AppDriver.startServer()
    private lateinit var session: UserContext
    private lateinit var preference: Preference

    /** Joins the data layer to the stand-in with an empty session; returns a new account's e-mail (password "secret1"). */
    fun join(): String {
        server
        val app = RuntimeEnvironment.getApplication()
        CommonGlobal.init(app, this)
        preference = Preference(app)
        session = UserContext.loadFromStorage()
        val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
        server.addAccount(email, "secret1", "Sam")
        return email
    }

    override fun context(): Context = RuntimeEnvironment.getApplication()
    override fun isPlayableOnActiveNetwork() = true
    override fun isOffline() = false
    override fun preference() = preference
    override fun setAccessToken(token: String, refreshToken: String?, expiresIn: Long) = session.setJWT(token, refreshToken, expiresIn)
    override fun getToken() = session.token
    override fun getActiveToken() = session.activeToken
    override fun refreshToken() = session.refreshJWT()
    override fun clearTokens() = session.clearRefreshToken()
    override fun getVersionName() = "5.2.0"
    override fun getVersionCode() = 520
    override fun getAdvertisingInfo(): AdvertisingIdClient.Info? = null
    override fun getServerTime() = Date()
    override fun getCurrentProfileId() = session.currentConsumerProfile?.id
    override fun userContext() = session
}
