// Stand-in for the player SDK's playback controller: the switch that lets cue-point ad breaks play.
package com.brightcove.player.controller;

public class VideoPlaybackController {
    private boolean adsDisabled;

    public void setAdsDisabled(boolean adsDisabled) {
        this.adsDisabled = adsDisabled;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }
}
