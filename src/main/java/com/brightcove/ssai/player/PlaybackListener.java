package com.brightcove.ssai.player;

/**
 * Hears the player's play, pause and completion with the position at that moment.
 */
public interface PlaybackListener {

    void onPlay(long position);

    void onPause(long position);

    void onComplete(long position);
}
