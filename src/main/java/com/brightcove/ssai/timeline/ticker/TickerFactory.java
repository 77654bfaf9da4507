/*
 * Builds the ticker for a video view by binding a BrightcoveTicker to that view's display
 * component.
 */
package com.brightcove.ssai.timeline.ticker;

import androidx.annotation.NonNull;

import com.brightcove.player.view.BaseVideoView;

public final class TickerFactory {

    private TickerFactory() {
    }

    @NonNull
    public static Ticker createTicker(@NonNull BaseVideoView videoView) {
        return new BrightcoveTicker(videoView.getVideoDisplay());
    }
}
