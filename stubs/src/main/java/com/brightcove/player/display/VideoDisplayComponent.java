// Stand-in for the player SDK's display component: reports the view's playhead and live edge.
package com.brightcove.player.display;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.metadata.TextInformationFrameListener;
import com.brightcove.player.view.BaseVideoView;

public class VideoDisplayComponent extends AbstractComponent {
    protected final BaseVideoView videoView;
    private TextInformationFrameListener textInformationFrameListener = TextInformationFrameListener.DISABLED;

    public VideoDisplayComponent(BaseVideoView videoView) {
        super(videoView.getEventEmitter(), VideoDisplayComponent.class);
        this.videoView = videoView;
    }

    public long getPlayerCurrentPosition() {
        return videoView.getCurrentPositionLong();
    }

    public int getLiveEdge() {
        return (int) getLiveEdgeLong();
    }

    /** The live edge of a live video (its playhead as if never paused), else 0. */
    public long getLiveEdgeLong() {
        return videoView.getLiveEdgeLong();
    }

    public void setTextInformationFrameListener(TextInformationFrameListener listener) {
        textInformationFrameListener = listener;
    }

    public TextInformationFrameListener getTextInformationFrameListener() {
        return textInformationFrameListener;
    }
}
