// Stand-in for the ad plug-in's ad player: it keeps the ad it was given and its play state;
// nothing is decoded.
package com.brightcove.ima;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class GoogleIMAVideoAdPlayer implements VideoAdPlayer {
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>();
    private AdMediaInfo currentAdMediaInfo;
    private boolean playing;
    private int positionMs;

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        currentAdMediaInfo = adMediaInfo;
        positionMs = 0;
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        currentAdMediaInfo = adMediaInfo;
        playing = true;
        for (VideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
            callback.onPlay(adMediaInfo);
        }
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        playing = false;
        for (VideoAdPlayerCallback callback : new ArrayList<>(callbacks)) {
            callback.onPause(adMediaInfo);
        }
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        playing = false;
        currentAdMediaInfo = null;
    }

    @Override
    public void release() {
        playing = false;
        currentAdMediaInfo = null;
        callbacks.clear();
    }

    public boolean isPlaying() {
        return playing;
    }

    public AdMediaInfo getCurrentAdMediaInfo() {
        return currentAdMediaInfo;
    }

    public void seekTo(int positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // Progress here is only the position last set by seekTo, reset by loadAd, with an unknown
        // duration of -1, since no ad media plays. The SDK's ad player reads both from its playing
        // video.
        return currentAdMediaInfo == null ? VideoProgressUpdate.VIDEO_TIME_NOT_READY
                : new VideoProgressUpdate(positionMs, -1);
    }

    @Override
    public int getVolume() {
        return 100;
    }
}
