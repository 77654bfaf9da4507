/*
 * After delaySeconds, requests an ad reload on the main thread if the caller's scope is still
 * active and a player exists and isn't playing.
 */
package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class ReloadAdOnPauseTask(
    private val delaySeconds: Int,
    private val holder: VideoPlayerControlsHolderTV
) {

    suspend fun invoke(scope: CoroutineScope) {
        delay(delaySeconds * 1000L)
        // A null player yields null, not false, so no reload happens.
        if (scope.isActive && (holder.player?.isPlaying() == false)) {
            holder.scope.launch(Dispatchers.Main) {
                // HideControlsTask won't call hideControls() while this flag is set.
                holder.adReloadPending = true
                holder.adReloadCallback?.reloadAd()
            }
        }
    }
}
