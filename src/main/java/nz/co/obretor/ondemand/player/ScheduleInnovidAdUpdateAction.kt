package nz.co.obretor.ondemand.player

import kotlinx.coroutines.launch

/**
 * Reports the playback progress to the Innovid ad and schedules the next update.
 */
internal class ScheduleInnovidAdUpdateAction(
    private val controller: OnDemandVideoPlayerControllerTV,
    private val position: Double,
    private val duration: Double
) {

    fun run() {
        // Anything but a confirmed playing view, including a null view, is reported as paused.
        val state = if (controller.videoView?.isPlaying == true) {
            InnovidAdWrapper.SSAIPlaybackState.PLAYING
        } else {
            InnovidAdWrapper.SSAIPlaybackState.PAUSED
        }
        controller.innovidAdWrapper?.reportPlaybackProgress(
            state,
            position,
            duration
        )
        // Schedule the next update while the ad URL is loaded
        controller.innovidAdWrapper?.let {wrapper ->
            if (wrapper.urlLoaded) {
                // The same position and duration are passed on, so every 150 ms tick reports the
                // values given here.
                controller.scheduledJob = controller.mainScope.launch {
                    ScheduleInnovidAdProgressUpdate(controller, position, duration).run(this)
                }
            }
        }
    }
}
