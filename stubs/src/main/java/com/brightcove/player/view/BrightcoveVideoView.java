// Stand-in for the player SDK's MediaPlayer-backed video view (the base stand-in view).
package com.brightcove.player.view;

import android.content.Context;
import android.util.AttributeSet;

public class BrightcoveVideoView extends BaseVideoView {
    public BrightcoveVideoView(Context context) {
        super(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
