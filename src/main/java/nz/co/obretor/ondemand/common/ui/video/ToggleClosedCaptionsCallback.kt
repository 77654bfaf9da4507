/*
 * Caption dialog callback that passes the chosen index to the player and dismisses the player's
 * caption dialog 300 ms later on the main thread.
 */
package nz.co.obretor.ondemand.common.ui.video

import android.os.Looper
import nz.co.obretor.ondemand.common.ui.dialog.SingleSelectionDialogCallback

class ToggleClosedCaptionsCallback(private val player: BrightcoveVideoPlayer) :
    SingleSelectionDialogCallback {
    override fun onItemSelected(position: Int) {
        player.onCaptionsItemSelected(position)

        //Hide dialog after short delay
        android.os.Handler(Looper.getMainLooper()).postDelayed(
            { dismissCaptionsDialog(player) },
            300L
        )
    }

    companion object {
        /**
         * The dialog is read when the delay ends, so nothing happens if it is null by then.
         */
        private fun dismissCaptionsDialog(player: BrightcoveVideoPlayer) {
            player.ccDialog?.dismiss()
        }
    }
}
