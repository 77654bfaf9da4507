package nz.co.obretor.ondemand.settings

import android.annotation.SuppressLint
import i0.b
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
import coroutine.state.c0_2
import coroutine.state.n0_2
import coroutine.state.s1_2
import u4.f_2
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class SettingsPresenter(private val contentService: ContentServiceBroker) : BaseTVPresenter<SettingsPresenter.Event, SettingsPresenter>() {

    sealed class Event {
        data class Logout(val userName: String, val hasConfirmed: Boolean = false) : Event()
        data class SpeedTest(val speedTestState: SpeedTestState) : Event()
    }

    companion object {
        const val INITIAL_VALUE = 0
        @JvmStatic
        fun maskedEmail(): String {
            val email = (OnDemandApp.shared.userContext().profile.email() ?: "")
            var end = email.indexOf("@")
            if (end == -1) {
                end = email.length
            }
            var begin = 2
            if (end < begin) {
                return email
            }
            if (end < 12) {
                begin = 1
            }
            return email.replaceRange(startIndex = begin, endIndex = end - 1, replacement = "*".repeat(end - begin - 1))
        }
    }

    private val scope: f_2 = c0_2.a(n0_2.a)

    private var speedTestDisposable: b? = null
    private var speedTestJob: s1_2? = null
    private var speedTestState = SpeedTestState()
    private val trustManagers = arrayOf<X509TrustManager>(TrustAllManager())

    fun reset() {
        speedTestJob?.a(null)
        speedTestDisposable?.dispose()
        updateSpeedTestState(SpeedTestState())
    }

    /**
     * Every change goes through here, so the stored state always matches the last emitted
     * SpeedTest event.
     */
    fun updateSpeedTestState(state: SpeedTestState) {
        speedTestState = state
        eventSubject().onNext(Event.SpeedTest(state))
    }

    @SuppressLint("CustomX509TrustManager")
    private class TrustAllManager : X509TrustManager {
        /**
         * A null KeyStore makes the factory use the platform's default trust store. first() throws
         * if no X509 manager is returned. Each check below is passed to this delegate unchanged.
         */
        private val delegate: X509TrustManager =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                .apply { init(null as KeyStore?) }
                .trustManagers
                .filterIsInstance<X509TrustManager>()
                .first()

        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }
    }
}
