package ads

import android.view.View
import com.welveza.core4.extensions.show
import nz.co.obretor.ondemand.player.VideoPlayerControlsHolderTV

/**
 * An [View.OnFocusChangeListener] that runs the handler selected by the value passed into its constructor.
 *
 * @param controls The controls instance to pass around the view layers
 * @param eventType Which focus handler to run; values above 2 run the play/pause handler
 */
class ControlsFocusListener(private val controls: VideoPlayerControlsHolderTV, private val eventType: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // eventType is fixed per instance; any value above 2 selects the play/pause handler.
        when (eventType) {
            0 -> {
                if (hasFocus) {
                    // This records defaultFocus rather than the view that gained focus.
                    controls.focusedView = controls.defaultFocus
                }

                // The title is shown while focused and hidden when focus leaves.
                controls.titleView?.let { it.show(hasFocus) }
            }

            1 -> {
                if (hasFocus) {
                    controls.focusedView = view
                }

                // The subtitle is shown while focused and hidden when focus leaves.
                controls.subtitleView?.let { it.show(hasFocus) }
            }

            2 -> {
                // Set the new focus
                if (hasFocus) {
                    controls.focusedView = view
                }
            }

            else -> {
                if (hasFocus) {
                    // Hide controls if they aren't already hidden
                    if (controls.showingControls) {
                        controls.setControlsVisible(false)
                    }

                    // If playing pause the player
                    controls.player?.pause()

                    controls.setControlsVisible(false)

                    // Reset the auto-hide callback
                    controls.resetAutoHide()

                    // Outside the credits, playback returns to resumePosition; once credits are
                    // shown, resumeAfterCredits handles it instead.
                    if (!controls.creditsShown) {
                        controls.resumePosition?.let {
                            // Do not reset the position if we have a pending seek.
                            if (controls.pendingSeek == null) {
                                // The stored position is truncated to Int for the seek.
                                controls.seekToPosition(it.toInt())
                            }
                        }

                        // Show the loading spinner
                        controls.loadingView?.visibility = View.VISIBLE
                    } else {
                        controls.resumeAfterCredits()
                    }

                    // Set the new focus
                    controls.focusedView = controls.playPauseButton
                } else {
                    // This runs on every focus loss, before the early return below.
                    controls.hideOnFocusLost()

                    // Leave the play button alone while seeking, unless an ad is involved.
                    if (controls.isSeeking && controls.player?.isAd != true
                                    && !controls.pendingAdStart) {
                        return
                    }

                    // Update the player's play/pause icon.
                    controls.updatePlayButton(controls.player?.isPlaying == true)
                }
            }
        }
    }
}
