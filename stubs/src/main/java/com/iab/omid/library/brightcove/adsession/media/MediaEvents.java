// Stand-in for the open-measurement SDK (partner build; no registry serves it). A measurement
// service: not rebuilt; sessions keep their state and count their events, no script is run.
package com.iab.omid.library.brightcove.adsession.media;

import com.iab.omid.library.brightcove.adsession.AdSession;

public final class MediaEvents {
    private final AdSession adSession;

    private MediaEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        return new MediaEvents(adSession);
    }

    private void record(String event) {
        adSession.getEvents().add(event);
    }

    public void start(float duration, float volume) { record("start " + duration + " " + volume); }
    public void firstQuartile() { record("firstQuartile"); }
    public void midpoint() { record("midpoint"); }
    public void thirdQuartile() { record("thirdQuartile"); }
    public void complete() { record("complete"); }
    public void pause() { record("pause"); }
    public void resume() { record("resume"); }
    public void skipped() { record("skipped"); }
    public void bufferStart() { record("bufferStart"); }
    public void bufferFinish() { record("bufferFinish"); }
    public void volumeChange(float volume) { record("volumeChange " + volume); }
    public void playerStateChange(PlayerState state) { record("playerStateChange " + state); }
    public void adUserInteraction(InteractionType type) { record("adUserInteraction " + type); }
}
