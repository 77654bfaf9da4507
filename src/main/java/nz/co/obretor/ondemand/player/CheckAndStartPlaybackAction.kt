package nz.co.obretor.ondemand.player

/**
 * Resumes the video player unless an interactive ad is active.
 */
internal class CheckAndStartPlaybackAction(
    private val tv: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        // A delayed call can arrive after teardown; it then does nothing.
        if (tv.isAttached && !tv.isBeingDestroyed) {
            tv.setLoaderVisible(0L, false)
            // A missing ad wrapper counts as no active ad, so playback starts.
            if (tv.innovidAdWrapper?.adActive != true) {
                tv.videoPlayer?.start()
            }
        }
    }
}
