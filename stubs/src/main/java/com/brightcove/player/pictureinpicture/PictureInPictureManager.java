// Stand-in for the player SDK's picture-in-picture helper: remembers the registered activity and
// view and the caption scale.
package com.brightcove.player.pictureinpicture;

import android.app.Activity;

import com.brightcove.player.view.BaseVideoView;

public class PictureInPictureManager {
    private static final PictureInPictureManager INSTANCE = new PictureInPictureManager();
    private Activity activity;
    private BaseVideoView videoView;
    private float closedCaptionsReductionScaleFactor = 1f;

    public static PictureInPictureManager getInstance() {
        return INSTANCE;
    }

    public void registerActivity(Activity activity, BaseVideoView videoView) {
        this.activity = activity;
        this.videoView = videoView;
    }

    public void setClosedCaptionsReductionScaleFactor(float factor) {
        closedCaptionsReductionScaleFactor = factor;
    }

    public float getClosedCaptionsReductionScaleFactor() {
        return closedCaptionsReductionScaleFactor;
    }
}
