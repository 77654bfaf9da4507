/*
 * Supplies the on-demand video controller to the base player activity, choosing the newer or older
 * class by the player-enhancements feature flag and registering it under one fixed tag.
 */
package nz.co.obretor.ondemand.play.ui.video;

import android.os.Bundle;

import nz.co.obretor.ondemand.OnDemandApp;

/**
 * Wrapper Activity for VideoOnDemandPlayerController.
 */
public final class ODPlayerActivity extends BasePlayerActivity<BaseVideoPlayerController<VideoOnDemandPlayerPresenter>> {

    public final String playerTag = "ODPLAYER";


    /* Overrides */

    @Override
    public String getControllerTag() {
        return playerTag;
    }

    @Override
    public BaseVideoPlayerController<VideoOnDemandPlayerPresenter> createController(Bundle bundle) {
        // The flag is read on each call, so every controller created gets whichever class the flag
        // selects at that moment.
        if (OnDemandApp.Companion.isFeatureEnabled("mobile-ux-player-enhancements")) {
            return new VideoOnDemandPlayerControllerNew(bundle);
        } else {
            return new VideoOnDemandPlayerController(bundle);
        }
    }

}
