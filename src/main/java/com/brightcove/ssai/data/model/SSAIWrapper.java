/*
 * Bundles a video with the kind of timeline it should get. The static factory stores a parsed VMAP
 * with the video, while the dynamic factory leaves the VMAP null. Instances come only from these
 * two factories.
 */
package com.brightcove.ssai.data.model;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vmap.VMAP;
import com.brightcove.player.model.Video;
import com.brightcove.ssai.timeline.Timeline;

public class SSAIWrapper {

    private Video mVideo;
    private Timeline.Type mType;
    /**
     * Null for wrappers from createWithDynamicTimeline, so check the timeline type before reading
     * it.
     */
    private VMAP mVMAP;

    private SSAIWrapper(VMAP vmap, Video video, Timeline.Type type) {
        this.mVMAP = vmap;
        this.mVideo = video;
        this.mType = type;
    }

    public VMAP getVMAP() {
        return mVMAP;
    }

    public Video getVideo() {
        return mVideo;
    }

    public Timeline.Type getTimelineType() {
        return mType;
    }

    @NonNull
    public static SSAIWrapper createWithDynamicTimeline(Video video) {
        return new SSAIWrapper(null, video, Timeline.Type.DYNAMIC);
    }

    @NonNull
    public static SSAIWrapper createWithStaticTimeline(VMAP VMAP, Video video) {
        return new SSAIWrapper(VMAP, video, Timeline.Type.STATIC);
    }
}
