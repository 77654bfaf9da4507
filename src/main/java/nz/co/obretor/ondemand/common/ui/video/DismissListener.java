/*
 * Forwards a dialog's dismissal to a static handler on the video player, passing the player and
 * dialog: kind 0 calls handleCcDialogCancel and any other kind calls handleCcDialogDismiss.
 */
package nz.co.obretor.ondemand.common.ui.video;

import android.content.DialogInterface;

final public class DismissListener implements DialogInterface.OnDismissListener {

    public final int kind;
    public final BrightcoveVideoPlayer player;

    public DismissListener(BrightcoveVideoPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        switch (kind){
            default:
                BrightcoveVideoPlayer.handleCcDialogDismiss(player, dialog);
                return;
            case 0:
                BrightcoveVideoPlayer.handleCcDialogCancel(player, dialog);
                return;
        }

    }
}
