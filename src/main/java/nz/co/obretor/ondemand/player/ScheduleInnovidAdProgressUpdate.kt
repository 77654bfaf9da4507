/*
 * Sends repeated progress reports to innovidAdWrapper while its URL stays loaded. The top-level
 * function waits 150 ms, then on retryScope reports PLAYING or PAUSED with the given position and
 * duration. If the URL is still loaded, it relaunches itself on mainScope and stores that job in
 * controller.adJob. The chain stops once urlLoaded is false or the scope is cancelled. The class
 * does the same first wait and check for the on-demand controller, then hands the work to
 * ScheduleInnovidAdUpdateAction on backgroundScope.
 */
package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
internal suspend fun CoroutineScope.scheduleInnovidAdProgressUpdate(
    controller: BaseUniversalVideoPlayerControllerTV<*, *>,
    currentPosition: Double,
    duration: Double
) {
    // A 150 ms gap separates reports; cancelling the job during this delay ends the chain here.
    delay(150)

    // This is the receiver scope's isActive, so a scope cancelled just after the delay skips the
    // report.
    if (isActive) {
        if (controller.innovidAdWrapper?.urlLoaded == true) {
            controller.retryScope.launch {

                // The state is read at report time; a null videoView reports PAUSED.
                val playbackState = when {
                    controller.videoView?.isPlaying == true -> {
                        InnovidAdWrapper.SSAIPlaybackState.PLAYING
                    }
                    else -> {
                        InnovidAdWrapper.SSAIPlaybackState.PAUSED
                    }
                }

                controller.innovidAdWrapper?.reportPlaybackProgress(
                    playbackState,
                    currentPosition,
                    duration
                )

                // urlLoaded is checked again after reporting, so an unload during the report stops
                // the next round.
                if (controller.innovidAdWrapper?.urlLoaded == true) {
                    // Keeping the newest job in adJob lets the controller cancel the pending
                    // round; each round overwrites the previous reference.
                    controller.adJob = controller.mainScope.launch {
                        scheduleInnovidAdProgressUpdate(
                            controller,
                            currentPosition,
                            duration
                        )
                    }
                }
            }
        }
    }
}

internal class ScheduleInnovidAdProgressUpdate(
    private val controller: OnDemandVideoPlayerControllerTV,
    private val position: Double,
    private val duration: Double
) {
    suspend fun run(scope:CoroutineScope) {
        delay(150)
        // This checks the scope passed to run, not the coroutine that calls it.
        if (scope.isActive) {
            controller.innovidAdWrapper?.let {wrapper ->
                if (wrapper.urlLoaded) {
                    // Only the first delay and check happen here; later rounds are up to
                    // ScheduleInnovidAdUpdateAction.run.
                    controller.backgroundScope.launch {
                        ScheduleInnovidAdUpdateAction(controller, position, duration).run()
                    }
                }
            }
        }
    }
}
