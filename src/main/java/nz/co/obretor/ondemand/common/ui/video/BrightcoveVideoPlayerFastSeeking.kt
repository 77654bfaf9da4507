/*
 * Prefetches preview images ahead of or behind the playhead for fast forward and rewind.
 */
package nz.co.obretor.ondemand.common.ui.video

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private fun BrightcoveVideoPlayer.fetchFramesForFastSeeking(
    scope: CoroutineScope,
    isFastForward: Boolean,
    skipInterval: Long,
    positionMs: Long,
    skipFrames: Int
) {
    // The first fetch skips skipFrames + 1 intervals, e.g. 60000 ms, interval 10000 and 2 frames
    // gives 90000. At most 10 images follow, stopping once the scope is cancelled.
    var estimatedPosition = if (isFastForward) {
        (positionMs + (skipInterval * (skipFrames + 1)))
    } else {
        (positionMs - (skipInterval * (skipFrames + 1)))
    }
    var remainingImages = 10

    while (scope.isActive && remainingImages > 0) {
        fetchImageForPosition(estimatedPosition)
        remainingImages--
        if (isFastForward) {
            estimatedPosition += skipInterval
        } else {
            estimatedPosition -= skipInterval
        }
    }
}
