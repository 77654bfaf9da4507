// Stand-in for the player SDK's buffering settings (kept, not applied: there is no decoder).
package com.brightcove.player.config;

public class LoadControlConfig {
    public final AllocatorConfig allocatorConfig;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final int bufferForPlaybackAfterRebufferMs;
    public final int targetBufferBytes;
    public final boolean prioritizeTimeOverSizeThresholds;

    private LoadControlConfig(Builder b) {
        allocatorConfig = b.allocatorConfig;
        minBufferMs = b.minBufferMs;
        maxBufferMs = b.maxBufferMs;
        bufferForPlaybackMs = b.bufferForPlaybackMs;
        bufferForPlaybackAfterRebufferMs = b.bufferForPlaybackAfterRebufferMs;
        targetBufferBytes = b.targetBufferBytes;
        prioritizeTimeOverSizeThresholds = b.prioritizeTimeOverSizeThresholds;
    }

    public static class Builder {
        private AllocatorConfig allocatorConfig = new AllocatorConfig.Builder().build();
        private int minBufferMs = 50000;
        private int maxBufferMs = 50000;
        private int bufferForPlaybackMs = 2500;
        private int bufferForPlaybackAfterRebufferMs = 5000;
        private int targetBufferBytes = -1;
        private boolean prioritizeTimeOverSizeThresholds = true;

        public Builder setAllocatorConfig(AllocatorConfig config) {
            allocatorConfig = config;
            return this;
        }

        public Builder setMinBufferMs(int ms) {
            minBufferMs = ms;
            return this;
        }

        public Builder setMaxBufferMs(int ms) {
            maxBufferMs = ms;
            return this;
        }

        public Builder setBufferForPlaybackMs(int ms) {
            bufferForPlaybackMs = ms;
            return this;
        }

        public Builder setBufferForPlaybackAfterRebufferMs(int ms) {
            bufferForPlaybackAfterRebufferMs = ms;
            return this;
        }

        public Builder setTargetBufferBytes(int bytes) {
            targetBufferBytes = bytes;
            return this;
        }

        public Builder setPrioritizeTimeOverSizeThresholds(boolean prioritize) {
            prioritizeTimeOverSizeThresholds = prioritize;
            return this;
        }

        public LoadControlConfig build() {
            return new LoadControlConfig(this);
        }
    }
}
