// Stand-in for the player SDK's caption track format: language code and MIME type.
package com.brightcove.player.captioning;

public class BrightcoveCaptionFormat {
    private final String language;
    private final String type;
    private final boolean isDefault;

    private BrightcoveCaptionFormat(Builder builder) {
        language = builder.language;
        type = builder.type;
        isDefault = builder.isDefault;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String language() {
        return language;
    }

    public String type() {
        return type;
    }

    public boolean isDefault() {
        return isDefault;
    }

    @Override
    public String toString() {
        return "BrightcoveCaptionFormat{" + language + ", " + type + "}";
    }

    public static class Builder {
        private String language = "";
        private String type = "text/vtt";
        private boolean isDefault;

        public Builder language(String language) {
            this.language = language == null ? "" : language;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder isDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        /**
         * The argument is ignored and the builder comes back unchanged, unlike the player SDK's
         * builder, which records the flag on the format it builds.
         */
        public Builder hasInBandMetadataTrackDispatchType(boolean value) {
            return this;
        }

        public BrightcoveCaptionFormat build() {
            return new BrightcoveCaptionFormat(this);
        }
    }
}
