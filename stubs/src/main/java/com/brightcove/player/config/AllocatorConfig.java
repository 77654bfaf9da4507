// Stand-in for the player SDK's buffer allocator settings.
package com.brightcove.player.config;

public class AllocatorConfig {
    public final int individualAllocationSize;

    private AllocatorConfig(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }

    public static class Builder {
        private int individualAllocationSize = 64 * 1024;

        public Builder setIndividualAllocationSize(int size) {
            individualAllocationSize = size;
            return this;
        }

        public AllocatorConfig build() {
            return new AllocatorConfig(individualAllocationSize);
        }
    }
}
