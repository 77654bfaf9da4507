/*
 * Starts the controller's video player, and does nothing when none is set.
 */
package nz.co.obretor.ondemand.player

internal class StartVideoPlaybackAction(
    private val controller: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        controller.videoPlayer?.start()
    }
}
