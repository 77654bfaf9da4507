/*
 * Immutable tracking settings made by a builder; build copies the flag, so later builder changes
 * do not alter configs already built.
 */
package com.brightcove.ssai.tracking;

public final class TrackingConfig {
    private boolean timedTrackingEventsEnabled;

    private TrackingConfig(Builder builder) {
        timedTrackingEventsEnabled = builder.timedTrackingEventsEnabled;
    }

    public boolean isTimedTrackingEventsEnabled() {
        return timedTrackingEventsEnabled;
    }

    public static class Builder {
        /**
         * Timed tracking events are on unless the builder turns them off.
         */
        private boolean timedTrackingEventsEnabled = true;

        public TrackingConfig build() {
            return new TrackingConfig(this);
        }

        public Builder setTimedTrackingEventsEnabled(boolean timedTrackingEventsEnabled) {
            this.timedTrackingEventsEnabled = timedTrackingEventsEnabled;
            return this;
        }
    }
}
