/*
 * Supplies analytics bundles for the player by reading them from the video belt module of a player
 * event. reload does nothing.
 */
package nz.co.obretor.ondemand.player;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;
import nz.co.obretor.ondemand.common.ui.presenters.RootPresenter;

public final class PlayerAnalyticsPresenter extends RootPresenter {
    public final BaseUniversalVideoPlayerPresenterTV.PlayerEvent presenter;

    @Override
    public final void reload() {
    }

    public PlayerAnalyticsPresenter(BaseUniversalVideoPlayerPresenterTV.PlayerEvent presenter) {
        super();
        this.presenter = presenter;
    }

    @Override
    public final List<AnalyticsBundle> getAnalytics() {
        // The cast requires the event to be MetadataLoaded; any other PlayerEvent throws
        // ClassCastException on the first analytics read.
        return ((BaseUniversalVideoPlayerPresenterTV.PlayerEvent.MetadataLoaded) this.presenter).getVideoBeltModule().getAnalytics();
    }

    @Override
    public final List<AnalyticsBundle> getAnalyticsV2() {
        return ((BaseUniversalVideoPlayerPresenterTV.PlayerEvent.MetadataLoaded) this.presenter).getVideoBeltModule().getAnalyticsV2();
    }

}
