// Stand-in for the player SDK's playback wrapper. There is no media engine behind the stand-in
// video view, so getPlayer() gives null; volume and live state are kept.
package com.brightcove.player.playback;

public class MediaPlayback<T> {
    private float volume = 1f;
    private boolean live;

    public T getPlayer() {
        return null;
    }

    public void clear() {
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isPlayingAudioOnly() {
        return false;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
