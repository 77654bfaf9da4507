package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Waits eight seconds, then checks on the main thread whether playback can be started.
 */
internal class InteractiveAdStartCheck(
    private val controller: OnDemandVideoPlayerControllerTV
) {
    suspend fun run(scope: CoroutineScope) {
        delay(8_000)
        // Skips the check if the caller's scope was cancelled during the eight-second wait.
        if (scope.isActive) {
            controller.backgroundScope.launch(Dispatchers.Main) {
                CheckAndStartPlaybackAction(controller).invoke()
            }
        }
    }
}
