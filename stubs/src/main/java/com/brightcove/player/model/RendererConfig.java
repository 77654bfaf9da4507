// Stand-in for the player SDK's renderer settings (kept, not applied: there is no renderer).
package com.brightcove.player.model;

public class RendererConfig {
    public final int bufferSegmentCount;
    public final int bufferSegmentSize;
    public final int httpReadTimeoutMillis;

    private RendererConfig(Builder builder) {
        bufferSegmentCount = builder.bufferSegmentCount;
        bufferSegmentSize = builder.bufferSegmentSize;
        httpReadTimeoutMillis = builder.httpReadTimeoutMillis;
    }

    public static class Builder {
        private int bufferSegmentCount;
        private int bufferSegmentSize;
        private int httpReadTimeoutMillis;

        public Builder setBufferSegmentCount(int count) {
            bufferSegmentCount = count;
            return this;
        }

        public Builder setBufferSegmentSize(int size) {
            bufferSegmentSize = size;
            return this;
        }

        public Builder setHttpReadTimeoutMillis(int millis) {
            httpReadTimeoutMillis = millis;
            return this;
        }

        public RendererConfig build() {
            return new RendererConfig(this);
        }
    }
}
