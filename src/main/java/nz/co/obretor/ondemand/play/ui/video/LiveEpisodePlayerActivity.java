/*
 * Plays live episodes by supplying a player controller to the base player activity. The
 * player-enhancements feature flag decides between the newer and older controller class, and both
 * are registered under one fixed tag.
 */
package nz.co.obretor.ondemand.play.ui.video;

import android.os.Bundle;
import android.view.View;

import nz.co.obretor.ondemand.OnDemandApp;

import playerstate.PlayerState;

public final class LiveEpisodePlayerActivity extends BasePlayerActivity<BaseVideoPlayerController<PlayerState>> {

    public final String playerTag = "LIVE_EP_PLAYER";

    /* Overrides */

    @Override
    public String getControllerTag() {
        return playerTag;
    }

    @Override
    public BaseVideoPlayerController<PlayerState> createController(Bundle bundle) {
        if (OnDemandApp.Companion.isFeatureEnabled("mobile-ux-player-enhancements")) {
            return new LiveEpisodeVideoPlayerControllerNew(bundle);
        } else {
            return new LiveEpisodeVideoPlayerController(bundle);
        }
    }

    /**
     * Shows or hides the inherited toolbar; when there is no toolbar the call does nothing.
     */
    public final void setOverlayVisible(boolean visible) {
        final View view = toolbar;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

}
