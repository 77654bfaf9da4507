/*
 * Two polling loops restart playback on the main thread every half second while the overlay is
 * visible and the player is not playing. Each loop gives up after 60 attempts, about 30 seconds:
 * it runs the failure handling on the main thread and then cancels its scope. Otherwise it clears
 * the retrying flag once the overlay hides or playback begins. Start calls are launched and not
 * awaited, so isPlaying is only rechecked on the next pass.
 */
package nz.co.obretor.ondemand.player

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("ComplexCondition", "ComplexMethod", "NestedBlockDepth", "LongMethod")
internal suspend fun CoroutineScope.startVideoWithRetry(controller: LiveEpisodeVideoPlayerControllerTV) {
    var count = 60; //30 seconds worth of retries

    while (isActive) {
        // A null overlay counts as visible, so retries continue when no overlay exists.
        if ((controller.overlayLayout?.visibility ?: View.VISIBLE) == View.VISIBLE &&
            controller.videoPlayer?.isPlaying() != true) {
            controller.uiScope.launch(Dispatchers.Main) {
                controller.videoView?.eventEmitter?.enable()
                controller.videoPlayer?.start()
            }

            // Pre-decrement: the 60th failing pass sees 0 and takes the failure branch, so there
            // are 60 start launches and 59 delays.
            if (--count > 0) {
                delay(500)
            } else {
                controller.uiScope.launch(Dispatchers.Main) {
                    controller.pausePlayback()
                    controller.showMessage(null)
                    controller.retryingVideo = false
                    controller.handlePlaybackError(null, controller.lastException ?: Exception("Playback error"))
                }
                // This cancels the receiving scope, which stops any other work in it as well as
                // this loop.
                cancel() //Bail out here
                return
            }
        } else {
            break
        }
    }
    controller.uiScope.launch(Dispatchers.Main) {
        controller.retryingVideo = false
    }
}

suspend fun OnDemandVideoPlayerControllerTV.retryStartVideo(scope: CoroutineScope) {
    val uiContext = Dispatchers.Main

    var attemptsRemaining = 60

    while (scope.isActive) {
        val overlay = fullscreenOverlay

        val shouldContinue = overlay == null || overlay.visibility == View.VISIBLE
        if (!shouldContinue) {
            break
        }

        val activePlayer = videoPlayer
        if (activePlayer?.isPlaying() == true) {
            break
        }

        backgroundScope.launch(uiContext) {
            retryPlaybackAttempt()
        }

        attemptsRemaining -= 1
        // Counted the same way: 60 attempts, and the last one triggers the failure path without a
        // delay.
        if (attemptsRemaining <= 0) {
            backgroundScope.launch(uiContext) {
                showRetryFailure()
            }

            scope.cancel()
            return
        }

        delay(500)
    }

    backgroundScope.launch(uiContext) {
        this@retryStartVideo.retrying = false
        setLoaderVisible(0L, false)
    }
}
