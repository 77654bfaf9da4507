// Stand-in for the player SDK's event type names (the ones the app uses).
package com.brightcove.player.event;

public final class EventType {
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_PAUSED = "adPaused";
    public static final String AD_RESUMED = "adResumed";
    public static final String AD_STARTED = "adStarted";
    public static final String DID_ENTER_FULL_SCREEN = "didEnterFullScreen";
    public static final String DID_EXIT_FULL_SCREEN = "didExitFullScreen";
    public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";
    public static final String DID_PAUSE = "didPause";
    public static final String DID_PLAY = "didPlay";
    public static final String DID_RESUME_CONTENT = "didResumeContent";
    public static final String DID_SEEK_TO = "didSeekTo";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String PLAY = "play";
    public static final String PROGRESS = "progress";
    public static final String STOP = "stop";
    public static final String VIDEO_DURATION_CHANGED = "videoDurationChanged";
    public static final String WILL_RESUME_CONTENT = "willResumeContent";

    private EventType() {
    }
}
