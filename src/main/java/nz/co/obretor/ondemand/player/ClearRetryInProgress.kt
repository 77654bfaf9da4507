/*
 * Marks the controller as no longer retrying playback by clearing retryInProgress.
 */
package nz.co.obretor.ondemand.player

internal fun clearRetryInProgress(controller: LiveSportVideoPlayerControllerTV) {
    controller.retryInProgress = false
}
