/*
 * Holds an adapter's playback state as plain boolean flags with getters and setters: six playback
 * flags (preloading, started, joined, paused, seeking, buffering) and two ad flags, all starting
 * false.
 */
package com.npaw.youbora.lib6.adapter;

public class PlaybackFlags {

    private boolean preloading;
    private boolean started;
    private boolean joined;
    private boolean paused;
    private boolean seeking;
    private boolean buffering;
    /**
     * The only flag that reset leaves untouched.
     */
    private boolean adBreakStarted;
    private boolean adInitiated;

    public PlaybackFlags() {
        // Fields already default to false, so this call only makes the starting state match the
        // state after reset.
        reset();
    }

    public boolean isAdBreakStarted() {
        return adBreakStarted;
    }

    public boolean isAdInitiated() {
        return adInitiated;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPreloading() {
        return preloading;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Clears the other seven flags; adBreakStarted keeps its last value and changes only through
     * setAdBreakStarted.
     */
    public void reset() {
        preloading = false;
        started = false;
        joined = false;
        paused = false;
        seeking = false;
        buffering = false;
        adInitiated = false;
    }

    public void setAdBreakStarted(boolean adBreakStarted) {
        this.adBreakStarted = adBreakStarted;
    }

    public void setAdInitiated(boolean adInitiated) {
        this.adInitiated = adInitiated;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
