/*
 * Holds a sports video's id and its analytics bundles, which Gson fills from the JSON keys
 * "videoId" and "analytics", with getters and setters.
 */
package nz.co.obretor.ondemand.common.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;

public final class SportsVideoDetails extends EmbeddedItem {

    @SerializedName("videoId")
    private String videoId;

    @SerializedName("analytics")
    private List<? extends AnalyticsBundle> analytics;

    /**
     * Returns the stored list itself, not a copy, cast without a check to List<AnalyticsBundle>.
     */
    public final List<AnalyticsBundle> getAnalytics() {
        return (List<AnalyticsBundle>) analytics;
    }

    public final String getVideoId() {
        return videoId;
    }

    /**
     * Keeps the given reference as is, so null is stored unchanged.
     */
    public final void setAnalytics(List<? extends AnalyticsBundle> analytics) {
        this.analytics = analytics;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
