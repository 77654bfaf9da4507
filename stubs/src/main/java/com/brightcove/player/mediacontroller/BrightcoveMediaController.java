// Stand-in for the player SDK's media controller: a control bar with a seek bar over the video
// view, shown and hidden on request. It draws nothing of its own.
package com.brightcove.player.mediacontroller;

import android.view.View;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    private final BaseVideoView videoView;
    private final BrightcoveControlBar controlBar;
    private final BrightcoveSeekBar seekBar;
    private boolean showing;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this(videoView, 0);
    }

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        controlBar = new BrightcoveControlBar(videoView.getContext());
        seekBar = new BrightcoveSeekBar(videoView.getContext());
        controlBar.addView(seekBar);
        controlBar.setVisibility(View.GONE);
        videoView.addView(controlBar);
        videoView.setMediaController(this);
    }

    public BrightcoveControlBar getBrightcoveControlBar() {
        return controlBar;
    }

    public BrightcoveSeekBar getBrightcoveSeekBar() {
        return seekBar;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        controlBar.setVisibility(View.VISIBLE);
        videoView.getEventEmitter().emit("didShowMediaControls");
    }

    public void hide() {
        showing = false;
        controlBar.setVisibility(View.GONE);
        videoView.getEventEmitter().emit("didHideMediaControls");
    }
}
