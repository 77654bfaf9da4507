/*
 * Disables playback, shows an error dialog, clears the retry flag, then reports lastException, or
 * a generic playback error when none is stored.
 */
package nz.co.obretor.ondemand.player

internal fun resetAfterRetryFailure(controller: LiveSportVideoPlayerControllerTV) {
    controller.disablePlayback()
    controller.showErrorDialog(null)
    controller.retryInProgress = false
    controller.reportPlaybackError(
        controller.lastException ?: Exception("Playback error"),
        null
    )
}
