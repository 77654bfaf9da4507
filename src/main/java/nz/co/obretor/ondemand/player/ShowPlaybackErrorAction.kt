/*
 * Pauses playback, calls showMessage with null, clears retrying, then reports lastException, or a
 * generic playback error when that is null.
 */
package nz.co.obretor.ondemand.player

internal class ShowPlaybackErrorAction(
    private val controller: OnDemandVideoPlayerControllerTV
) {
    fun invoke() {
        controller.pausePlayback()
        controller.showMessage(null)
        controller.retrying = false
        controller.reportPlaybackError(controller.lastException ?: Exception("Playback error"), null, null)
    }
}
