/*
 * Polls Innovid ad progress in a loop: updateInnovidAdProgress tells the wrapper whether the main
 * video view is playing or paused, then launches checkInnovidAdProgress on mainScope, which waits
 * and relaunches the update on playerScope if the ad is still playing. The same block and asset
 * offsets are passed unchanged every round, and the loop stops once isAdPlaying is not true.
 */
package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Waits 150 ms, then posts a progress update while the Innovid ad is still playing
internal suspend fun CoroutineScope.checkInnovidAdProgress(
    controller: LiveSportVideoPlayerControllerTV,
    secondsFromStartOfBlock: Double,
    secondsFromStartOfAsset: Double
) {
    delay(150)
    // A null wrapper counts as not playing, so the loop ends here.
    if (isActive && controller.innovidWrapper?.isAdPlaying == true) {
        controller.playerScope.launch {
            updateInnovidAdProgress(
                controller,
                secondsFromStartOfBlock,
                secondsFromStartOfAsset
            )
        }
    }
}

// Reports the main asset playback state to the ad and schedules the next check
internal fun updateInnovidAdProgress(
    controller: LiveSportVideoPlayerControllerTV,
    secondsFromStartOfBlock: Double,
    secondsFromStartOfAsset: Double
) {
    val playbackState = if (controller.videoView?.isPlaying == true) {
        InnovidAdWrapper.SSAIPlaybackState.PLAYING
    } else {
        InnovidAdWrapper.SSAIPlaybackState.PAUSED
    }

    controller.innovidWrapper?.updateMainAssetPlaybackState(
        playbackState,
        secondsFromStartOfBlock,
        secondsFromStartOfAsset
    )

    if (controller.innovidWrapper?.isAdPlaying == true) {
        // Each round overwrites pendingJob with the newest scheduled check.
        controller.pendingJob =
            controller.mainScope.launch {
                checkInnovidAdProgress(
                    controller,
                    secondsFromStartOfBlock,
                    secondsFromStartOfAsset
                )
            }
    }
}
