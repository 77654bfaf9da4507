// Stand-in for the player SDK's media controller: a control bar with a seek bar over the video
// view (from the given layout, else plain ones), shown and hidden on request.
package com.brightcove.player.mediacontroller;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brightcove.player.view.BaseVideoView;

public class BrightcoveMediaController {
    private final BaseVideoView videoView;
    private final View content;
    private final BrightcoveControlBar controlBar;
    private final BrightcoveSeekBar seekBar;
    private boolean showing;

    public BrightcoveMediaController(BaseVideoView videoView) {
        this(videoView, 0);
    }

    public BrightcoveMediaController(BaseVideoView videoView, int layoutId) {
        this.videoView = videoView;
        View root = layoutId == 0 ? null
                : LayoutInflater.from(videoView.getContext()).inflate(layoutId, videoView, false);
        BrightcoveControlBar bar = find(root, BrightcoveControlBar.class);
        BrightcoveSeekBar bcSeekBar = find(root, BrightcoveSeekBar.class);
        if (bar == null) {
            bar = new BrightcoveControlBar(videoView.getContext());
        }
        if (bcSeekBar == null) {
            bcSeekBar = new BrightcoveSeekBar(videoView.getContext());
            bar.addView(bcSeekBar);
        }
        controlBar = bar;
        seekBar = bcSeekBar;
        content = root != null ? root : controlBar;
        content.setVisibility(View.GONE);
        videoView.addView(content);
        videoView.setMediaController(this);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        content.setVisibility(View.VISIBLE);
        videoView.getEventEmitter().emit("didShowMediaControls");
    }

    public void hide() {
        showing = false;
        content.setVisibility(View.GONE);
        videoView.getEventEmitter().emit("didHideMediaControls");
    }
}
