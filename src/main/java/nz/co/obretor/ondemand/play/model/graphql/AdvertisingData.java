/*
 * Serializable holder for two optional ad configurations parsed from JSON: video ads under "video"
 * and pause ads under "onPause".
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AdvertisingData implements Serializable {
    @SerializedName("video")
    private VideoAdData videoAd;

    /**
     * OnPauseAdData can convert itself into an Advertising through toLegacyAdvertising.
     */
    @SerializedName("onPause")
    private OnPauseAdData onPauseAd;

    public final OnPauseAdData getOnPauseAd() {
        return this.onPauseAd;
    }

    public final VideoAdData getVideoAd() {
        return this.videoAd;
    }

    public final void setOnPauseAd(OnPauseAdData onPauseAd) {
        this.onPauseAd = onPauseAd;
    }

    public final void setVideoAd(VideoAdData videoAd) {
        this.videoAd = videoAd;
    }
}
