package nz.co.obretor.ondemand.player

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

suspend fun OnDemandVideoPlayerControllerTV.retryStartVideo(scope: CoroutineScope) {
    val uiContext = Dispatchers.Main

    // Sixty attempts spaced 500 ms apart give up after about 30 seconds.
    var attemptsRemaining = 60

    while (scope.isActive) {
        val overlay = fullscreenOverlay

        // A null overlay keeps retrying; only a hidden overlay ends the loop.
        val shouldContinue = overlay == null || overlay.visibility == View.VISIBLE
        if (!shouldContinue) {
            break
        }

        val activePlayer = videoPlayer
        if (activePlayer?.isPlaying == true) {
            break
        }

        backgroundScope.launch(uiContext) {
            retryPlaybackAttempt()
        }

        attemptsRemaining -= 1
        if (attemptsRemaining <= 0) {
            backgroundScope.launch(uiContext) {
                showRetryFailure()
            }

            // Returning here skips the reset below, so this path never clears retrying or seeks to
            // 0.
            scope.cancel()
            return
        }

        delay(500)
    }

    backgroundScope.launch(uiContext) {
        this@retryStartVideo.retrying = false
        setPlaybackPosition(0L, false)
    }
}
