package com.brightcove.ssai.ui;

/**
 * This class provides the means to configure what UI elements about the ad will be shown on the
 * player while SSAI is playing ads.
 * <p>
 * You will create and use an {@link AdOverlayConfig} instance when you need to
 * set the behavior of various UI elements on the player when playing ads.
 * Use {@link AdOverlayConfig.Builder} to set the desired options.
 */
public final class AdOverlayConfig {
    /**
     * All flags default to false, as do the Builder's, so every overlay element is off unless set.
     * The fields are private and are written only by the constructor, so an instance does not
     * change after build().
     */
    private boolean remainingAdBreakDurationEnabled;
    private boolean remainingAdDurationEnabled;
    private boolean numberOfRemainingAdsEnabled;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing classes is the same as instanceof here because the class is final.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final AdOverlayConfig that = (AdOverlayConfig) o;

        // Equality covers exactly the three flags, matching hashCode.
        if (remainingAdBreakDurationEnabled != that.remainingAdBreakDurationEnabled) {
            return false;
        }
        if (remainingAdDurationEnabled != that.remainingAdDurationEnabled) {
            return false;
        }
        return numberOfRemainingAdsEnabled == that.numberOfRemainingAdsEnabled;
    }

    @Override
    public int hashCode() {
        // Each flag contributes 0 or 1 in a base-31 sum. For example, all true gives (1*31+1)*31+1
        // = 993, and all false gives 0.
        int result = remainingAdBreakDurationEnabled ? 1 : 0;
        result = 31 * result + (remainingAdDurationEnabled ? 1 : 0);
        result = 31 * result + (numberOfRemainingAdsEnabled ? 1 : 0);
        return result;
    }

    /**
     * Checks whether or not the remaining number of ads is shown in the ad controller.
     *
     * @return {@code true} if the remaining number of ads is shown; {@code false} otherwise.
     */
    public boolean isNumberOfRemainingAdsEnabled() {
        return numberOfRemainingAdsEnabled;
    }

    /**
     * Checks whether or not the remaining duration of the ad break is shown on the ad overlay.
     *
     * @return {@code true} if the remaining ad break duration is shown; {@code false} otherwise.
     */
    public boolean isRemainingAdBreakDurationEnabled() {
        return remainingAdBreakDurationEnabled;
    }

    /**
     * Checks whether or not the remaining duration of an ad is shown on the ad controller.
     *
     * @return {@code true} if the remaining duration of an ad is shown; {@code false} otherwise.
     */
    public boolean isRemainingAdDurationEnabled() {
        return remainingAdDurationEnabled;
    }

    /**
     * Use {@link AdOverlayConfig.Builder} to create {@link AdOverlayConfig} instances.
     *
     * @param builder The {@link AdOverlayConfig.Builder} used to create this object.
     */
    private AdOverlayConfig(Builder builder) {
        // Values are copied when build() runs, so later Builder changes do not affect configs
        // already built, and one Builder can build several.
        remainingAdBreakDurationEnabled = Builder.getRemainingAdBreakDurationEnabled(builder);
        remainingAdDurationEnabled = Builder.getRemainingAdDurationEnabled(builder);
        numberOfRemainingAdsEnabled = Builder.getNumberOfRemainingAdsEnabled(builder);
    }

    /**
     * Use this class to construct an {@link AdOverlayConfig}.
     */
    public static class Builder {
        private boolean remainingAdBreakDurationEnabled;
        private boolean remainingAdDurationEnabled;
        private boolean numberOfRemainingAdsEnabled;

        /**
         * Static accessors that let the outer constructor read the Builder's private fields.
         */
        private static boolean getNumberOfRemainingAdsEnabled(Builder builder) {
            return builder.numberOfRemainingAdsEnabled;
        }

        private static boolean getRemainingAdBreakDurationEnabled(Builder builder) {
            return builder.remainingAdBreakDurationEnabled;
        }

        private static boolean getRemainingAdDurationEnabled(Builder builder) {
            return builder.remainingAdDurationEnabled;
        }

        /**
         * Builds an {@link AdOverlayConfig} object from
         * values set in the {@link AdOverlayConfig.Builder}
         *
         * @return The {@link AdOverlayConfig} that you can use to configure the overlays.
         */
        public AdOverlayConfig build() {
            return new AdOverlayConfig(this);
        }

        /**
         * Set the value that indicates whether or not the remaining number of ads is shown in the
         * ad controller.
         *
         * @param numberOfRemainingAdsEnabled {@code true} if the remaining number of ads is shown;
         *                                    {@code false} otherwise.
         * @return {@link AdOverlayConfig.Builder}
         */
        public Builder setNumberOfRemainingAdsEnabled(boolean numberOfRemainingAdsEnabled) {
            this.numberOfRemainingAdsEnabled = numberOfRemainingAdsEnabled;
            return this;
        }

        /**
         * Set the value that indicates whether or not the remaining ad break duration is shown in
         * the ad controller.
         *
         * @param remainingAdBreakDurationEnabled {@code true} if the remaining ad break duration is
         *                                        shown; {@code false} otherwise.
         * @return {@link AdOverlayConfig.Builder}
         */
        public Builder setRemainingAdBreakDurationEnabled(boolean remainingAdBreakDurationEnabled) {
            this.remainingAdBreakDurationEnabled = remainingAdBreakDurationEnabled;
            return this;
        }

        /**
         * Set the value that indicates whether or not the remaining duration of an ad is shown
         * in the ad controller.
         *
         * @param remainingAdDurationEnabled {@code true} if the remaining duration of an ad is
         *                                   shown; {@code false} otherwise.
         * @return {@link AdOverlayConfig.Builder}
         */
        public Builder setRemainingAdDurationEnabled(boolean remainingAdDurationEnabled) {
            this.remainingAdDurationEnabled = remainingAdDurationEnabled;
            return this;
        }
    }
}
