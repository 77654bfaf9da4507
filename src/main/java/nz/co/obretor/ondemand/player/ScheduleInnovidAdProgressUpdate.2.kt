package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ScheduleInnovidAdProgressUpdate(
    private val controller: OnDemandVideoPlayerControllerTV,
    private val position: Double,
    private val duration: Double
) {
    /**
     * Waits 150 ms, then reports again only if the scope is still active and the ad URL is loaded.
     */
    suspend fun run(scope:CoroutineScope) {
        delay(150)
        if (scope.isActive) {
            controller.innovidAdWrapper?.let {wrapper ->
                if (wrapper.urlLoaded) {
                    controller.backgroundScope.launch {
                        ScheduleInnovidAdUpdateAction(controller, position, duration).run()
                    }
                }
            }
        }
    }
}
