// Stand-in for the player SDK's lifecycle helper: it pauses the video view when the activity
// pauses and resumes it if it was playing, keeps the playhead across saved state, and clears the
// view when the activity is destroyed.
package com.brightcove.player.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brightcove.player.view.BaseVideoView;

import java.util.HashMap;
import java.util.Map;

public class LifecycleUtil {
    private static final String KEY_POSITION = "lifecyclePlayheadPosition";
    private static final String KEY_PLAYING = "lifecycleWasPlaying";

    private final BaseVideoView videoView;
    private boolean wasPlaying;

    public LifecycleUtil(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
        onViewStateRestored(savedInstanceState);
    }

    public void activityOnStart() {
    }

    public void onRestart() {
    }

    public void activityOnResume() {
        if (wasPlaying) {
            wasPlaying = false;
            videoView.start();
        }
    }

    public void activityOnPause() {
        wasPlaying = videoView.isPlaying();
        if (wasPlaying) {
            videoView.pause();
        }
    }

    public void activityOnStop() {
    }

    public void activityOnDestroy() {
        videoView.clear();
    }

    public void onActivityDestroyed(Activity activity) {
        activityOnDestroy();
    }

    public void activityOnSaveInstanceState(Bundle outState) {
        fragmentOnSaveInstanceState(outState);
    }

    public void fragmentOnSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_POSITION, videoView.getCurrentPositionLong());
        outState.putBoolean(KEY_PLAYING, videoView.isPlaying() || wasPlaying);
    }

    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_POSITION)) {
            videoView.seekTo(savedInstanceState.getLong(KEY_POSITION));
            wasPlaying = savedInstanceState.getBoolean(KEY_PLAYING);
        }
    }

    public void fragmentOnDestroy() {
        activityOnDestroy();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("configuration", newConfig);
        videoView.getEventEmitter().emit("configurationChanged", properties);
    }
}
