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
                    controls.currentFocus = view
                }

                // The back label is shown while focused and hidden when focus leaves.
                controls.backButtonLabel?.show(hasFocus)
            }

            1 -> {
                if (hasFocus) {
                    controls.currentFocus = view
                }

                // The captions label is shown while focused and hidden when focus leaves.
                controls.closedCaptionsButtonLabel?.show(hasFocus)
            }

            2 -> {
                // Set the new focus
                if (hasFocus) {
                    controls.currentFocus = view
                }
            }

            else -> {
                if (hasFocus) {
                    controls.currentFocus = view
                } else {
                    // Leave the play button alone while scrubbing, unless an ad is involved.
                    if (controls.isScrubbing() && controls.player?.isPlayingAd() != true) {
                        return
                    }

                    // Update the player's play/pause icon.
                    controls.updatePlayPauseButtons(controls.player?.isPlaying() == true)
                }
            }
        }
    }
}
