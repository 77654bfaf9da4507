package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;

import com.brightcove.ssai.data.model.SSAIWrapper;

public final class TimelineFactory {
    /**
     * Utility class.
     */
    private TimelineFactory() {
    }

    /**
     * Create a timeline for parsed SSAI data.
     *
     * @param ssaiWrapper The SSAI data.
     * @return An instance of the proper Timeline implementation.
     * @throws Exception If Timeline cannot be created due to malformed SSAI data.
     */
    @NonNull
    public static Timeline create(@NonNull SSAIWrapper ssaiWrapper) throws Exception {
        Timeline.Type type = ssaiWrapper.getTimelineType();
        AbstractTimeline timeline;

        // A null type throws NullPointerException here, as switching on a null enum does in Java.
        // The default branch covers STATIC and any other value.
        switch (type) {
            case DYNAMIC:
                timeline = new DynamicTimeline(ssaiWrapper);
                break;
            case STATIC:
            default:
                timeline = new StaticTimeline(ssaiWrapper);
        }

        return timeline;
    }
}
