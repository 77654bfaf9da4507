// Stand-in for the player SDK's volume monitor: it measures how long the media volume stays at
// zero while monitoring, reading the volume from AudioManager at start, stop and on each query.
package com.brightcove.player.broadcasts;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

public class VolumeChangeMonitor {
    private final AudioManager audioManager;
    private long zeroSince = -1;
    private long zeroDuration;
    private boolean monitoring;

    public VolumeChangeMonitor(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean muted() {
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    private void sample() {
        long now = SystemClock.elapsedRealtime();
        if (zeroSince >= 0) {
            zeroDuration += now - zeroSince;
            zeroSince = -1;
        }
        if (monitoring && muted()) {
            zeroSince = now;
        }
    }

    public void startMonitoring() {
        monitoring = true;
        zeroDuration = 0;
        zeroSince = -1;
        sample();
    }

    public void stopMonitoring() {
        sample();
        monitoring = false;
        zeroSince = -1;
    }

    public long getVolumeZeroDuration() {
        sample();
        return zeroDuration;
    }
}
