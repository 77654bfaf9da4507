// Stand-in for the player SDK's ExoPlayer-backed video view: the base stand-in view with an
// ExoPlayer display component (settings only; nothing is decoded or drawn).
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.display.ExoPlayerVideoDisplayComponent;

public class BrightcoveExoPlayerVideoView extends BaseVideoView {
    public BrightcoveExoPlayerVideoView(Context context) {
        super(context);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveExoPlayerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        videoDisplay = new ExoPlayerVideoDisplayComponent(renderView, this);
    }
}
