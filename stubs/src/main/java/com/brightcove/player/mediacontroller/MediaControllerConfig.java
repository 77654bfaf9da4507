// Stand-in for the player SDK's media controller settings.
package com.brightcove.player.mediacontroller;

public class MediaControllerConfig {
    public final long initialDuration;
    public final long initialPlayheadPosition;
    public final boolean showControlsOnCreation;
    public final int layoutId;
    public final MediaControllerKeyDispatcher mediaControllerKeyDispatcher;
    public final boolean showControlsWhenAdIsPlaying;

    private MediaControllerConfig(Builder b) {
        initialDuration = b.initialDuration;
        initialPlayheadPosition = b.initialPlayheadPosition;
        showControlsOnCreation = b.showControlsOnCreation;
        layoutId = b.layoutId;
        mediaControllerKeyDispatcher = b.mediaControllerKeyDispatcher;
        showControlsWhenAdIsPlaying = b.showControlsWhenAdIsPlaying;
    }

    public static class Builder {
        private long initialDuration;
        private long initialPlayheadPosition;
        private boolean showControlsOnCreation;
        private int layoutId;
        private MediaControllerKeyDispatcher mediaControllerKeyDispatcher;
        private boolean showControlsWhenAdIsPlaying;

        public Builder setShowControlsWhenAdIsPlaying(boolean show) {
            showControlsWhenAdIsPlaying = show;
            return this;
        }

        public Builder setInitialDuration(long duration) {
            initialDuration = duration;
            return this;
        }

        public Builder setInitialPlayheadPosition(long position) {
            initialPlayheadPosition = position;
            return this;
        }

        public Builder setShowControlsOnCreation(boolean show) {
            showControlsOnCreation = show;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setMediaControllerKeyDispatcher(MediaControllerKeyDispatcher dispatcher) {
            mediaControllerKeyDispatcher = dispatcher;
            return this;
        }

        public MediaControllerConfig build() {
            return new MediaControllerConfig(this);
        }
    }
}
