/*
 * Waits delayMillis, then applies manual scrubbing on the main thread, but only if the caller's
 * scope is still active, scrubbing has stopped and the target hasn't moved.
 */
package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ApplyManualScrubbingTask(
    private val delayMillis: Long,
    private val holder: VideoPlayerControlsHolderTV
) {

    suspend fun invoke(scope: CoroutineScope) {
        delay(delayMillis)
        // Comparing current and pending targets skips the apply if the two differ once the wait
        // ends.
        if (scope.isActive &&
            !holder.isScrubbing &&
            holder.currentScrubTarget == holder.pendingScrubTarget
        ) {
            holder.scope.launch(Dispatchers.Main) {
                holder.applyManualScrubbing()
            }
        }
    }
}
