// Stand-in for the ad plug-in's display container factory (the container is the video view).
package com.brightcove.ima;

import com.brightcove.player.view.BaseVideoView;

public class DefaultAdDisplayContainerFactory {
    private final BaseVideoView videoView;

    public DefaultAdDisplayContainerFactory(BaseVideoView videoView) {
        this.videoView = videoView;
    }

    public BaseVideoView getVideoView() {
        return videoView;
    }
}
