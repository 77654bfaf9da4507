/*
 * Puts the controller into an error state: it pauses and disables playback, clears the message,
 * drops the starting flag, then reports the error.
 */
package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.fallBackToError(controller: BaseUniversalVideoPlayerControllerTV<*, *>) {
    controller.pauseAndDisable()
    controller.showMessage(null)
    controller.isStartingVideo = false

    // When no exception is recorded, a generic "Playback error" exception is reported instead.
    val exception = controller.lastException ?: Exception("Playback error")
    controller.reportPlaybackError(exception, null, null)
}
