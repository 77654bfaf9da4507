/*
 * Runs a connection speed test and publishes every state change to the view as an event.
 * startConnectionSpeedTest resets any running test and marks the first of four server slots in
 * progress. It then subscribes to the content service's speed test sources, passing this presenter
 * to the result and failure handlers. The current state lives in speedTestState and is replaced
 * only through setSpeedTestState, which also emits it.
 */
package nz.co.obretor.ondemand.settings

import android.annotation.SuppressLint
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.service.ContentServiceBroker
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
            val email = (OnDemandApp.shared.userContext.profile.email() ?: "")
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

    val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    var speedTestDisposable: Disposable? = null
    var speedTestJob: Job? = null
    var speedTestState = SpeedTestState()
        private set
    private val trustManagers = arrayOf<X509TrustManager>(TrustAllManager())

    fun reset() {
        // Stops the job and the subscription, then publishes the default state with status NONE
        // and all four slots NONE.
        speedTestJob?.cancel()
        speedTestDisposable?.dispose()
        setSpeedTestState(SpeedTestState())
    }

    /**
     * Fetches the test sources and downloads them in turn. Slot 0 of the server connections stands
     * for the source fetch, the other three for the downloads.
     */
    fun startConnectionSpeedTest() {
        reset()
        setSpeedTestState(
            SpeedTestState(
                SpeedTestState.SpeedTestStatus.IN_PROGRESS,
                serverConnections = arrayListOf(
                    SpeedTestState.ServerConnectionStatus.IN_PROGRESS,
                    SpeedTestState.ServerConnectionStatus.NONE,
                    SpeedTestState.ServerConnectionStatus.NONE,
                    SpeedTestState.ServerConnectionStatus.NONE
                )
            )
        )
        subscribeSingle(
            contentService.getSpeedTests()
                .map(SettingsPresenterNewSpeedTestSources)
                .doOnSubscribe(SettingsPresenterNewSetDisposable(this)),
            SettingsPresenterNewSpeedTestResults(this),
            SettingsPresenterNewSpeedTestFailure(this)
        )
    }

    fun setSpeedTestState(state: SpeedTestState) {
        // The state is stored before it is emitted, so an observer reading speedTestState during
        // onNext sees the new value.
        speedTestState = state
        viewStateSubject.onNext(Event.SpeedTest(state))
    }

    @SuppressLint("CustomX509TrustManager")
    private class TrustAllManager : X509TrustManager {
        /**
         * Every check is delegated to the first X509TrustManager from the default-algorithm
         * factory. That factory is initialised with a null KeyStore, which makes JSSE use the
         * platform's default trust store.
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
