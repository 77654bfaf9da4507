// Stand-in for the video-analytics service's ad adapter for the player SDK's video view: follows
// the ad start, pause and end events.
package com.npaw.youbora.lib6.brightcove;

import com.brightcove.player.view.BaseVideoView;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/**
 * Listens to every event, reacting only to adStarted, adPaused, adResumed, and adCompleted or
 * didFailToPlayAd as stop.
 */
public class BrightcoveAdsAdapter extends PlayerAdapter<BaseVideoView> {
    private int token;

    public BrightcoveAdsAdapter(BaseVideoView player) {
        super(player);
        registerListeners();
    }

    @Override
    public void registerListeners() {
        token = getPlayer().getEventEmitter().on("*", event -> {
            switch (event.getType()) {
                case "adStarted":
                    fireStart();
                    break;
                case "adPaused":
                    firePause();
                    break;
                case "adResumed":
                    fireResume();
                    break;
                case "adCompleted":
                case "didFailToPlayAd":
                    fireStop();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void unregisterListeners() {
        getPlayer().getEventEmitter().off("*", token);
    }

    @Override
    public String getPlayerName() {
        return "VideoViewAds";
    }
}
