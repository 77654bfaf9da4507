package com.brightcove.ssai.seek;

/**
 * Hears the start (with the requested content position) and the end of a seek.
 */
public interface SeekListener {

    void onSeekTo(long contentPlayheadPosition);

    void onSeekEnd();
}
