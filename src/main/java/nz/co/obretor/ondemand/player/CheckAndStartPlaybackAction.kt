package nz.co.obretor.ondemand.player

/**
 * Resumes the video player unless an interactive ad is active.
 */
internal class CheckAndStartPlaybackAction(
    private val controller: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        // A delayed call can arrive after teardown; it then does nothing.
        if (controller.isAttached && !controller.isBeingDestroyed) {
            controller.setLoaderVisible(0L, false)
            // A missing ad wrapper counts as no active ad, so playback starts.
            if (controller.innovidAdWrapper?.adActive != true) {
                controller.videoPlayer?.start()
            }
        }
    }
}
