package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Repeats a scrub step on the main thread while scrubbing is active, and calls
 * [VideoPlayerControlsHolderTV.stepAutoScrub] once a step can't be applied.
 */
internal class AutoScrubbingTask(private val holder: VideoPlayerControlsHolderTV) {

    suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive && holder.isScrubbing) {
            // With no player the loop just keeps polling until scrubbing stops or the scope is
            // cancelled.
            if (holder.player != null) {
                holder.scope.launch(Dispatchers.Main) {
                    // For example, 5 steps of 10000 ms give a target of 50000 ms.
                    val nextPlayhead = holder.scrubSteps * holder.scrubStepMillis
                    val isRestricted =
                        if (holder.isSeekMode) !holder.canScrubTo(nextPlayhead)
                        else !holder.isScrubbable(nextPlayhead)
                    if (isRestricted) {
                        holder.stepAutoScrub()
                    }
                }
            }
            // Steps are posted to holder.scope, so one may still run after this loop exits.
            delay(490L)
        }
    }
}
