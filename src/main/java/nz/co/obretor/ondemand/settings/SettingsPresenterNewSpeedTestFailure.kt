/*
 * Handles a failed speed-test request by publishing a NO_CONNECTION state on the presenter with
 * all four server slots marked ERROR. In debug builds it first pushes the throwable's message to
 * loggerCache.
 */
package nz.co.obretor.ondemand.settings

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.settings.SpeedTestState.ServerConnectionStatus

internal class SettingsPresenterNewSpeedTestFailure(
    private val presenter: SettingsPresenter,
) : ((Throwable) -> Boolean) {
    override fun invoke(throwable: Throwable): Boolean {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ne::${presenter.determineLogTag()} - Connection speed test: Failed to receive speed test data: ${throwable.message}")
        }
        presenter.setSpeedTestState(
            SpeedTestState(
                SpeedTestState.SpeedTestStatus.NO_CONNECTION,
                serverConnections = arrayListOf(
                    ServerConnectionStatus.ERROR,
                    ServerConnectionStatus.ERROR,
                    ServerConnectionStatus.ERROR,
                    ServerConnectionStatus.ERROR
                )
            )
        )
        // The result does not depend on the throwable, so every failure passed here yields true.
        return true
    }
}
