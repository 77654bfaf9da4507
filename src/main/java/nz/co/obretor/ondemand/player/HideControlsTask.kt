/*
 * Always calls setControlsVisible(false), then runs hideControls() once, disarming auto-hide
 * first, if no ad reload is pending, nobody is interacting and no ad plays.
 */
package nz.co.obretor.ondemand.player

internal class HideControlsTask(private val holder: VideoPlayerControlsHolderTV) {

    fun invoke() {
        holder.setControlsVisible(false)
        if (holder.autoHideArmed && !holder.adReloadPending && !holder.isInteracting) {
            // A null player counts as not an ad.
            val isAd = holder.player?.isAd() == true
            if (!isAd) {
                holder.autoHideArmed = false
                holder.hideControls()
            }
        }
    }
}
