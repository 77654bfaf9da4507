/*
 * Serializable set of analytics strings mapped from JSON keys with the same names as the fields:
 * page type, show, screen, video and stream identifiers. Every field is nullable and left null
 * when its key is absent.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class AnalyticsData implements Serializable {
    @SerializedName("pageType")
    private String pageType;

    @SerializedName("showId")
    private String showId;

    @SerializedName("screenName")
    private String screenName;

    @SerializedName("videoId")
    private String videoId;

    /**
     * videoName has a getter but no setter, so outside Gson it keeps whatever the JSON supplied.
     */
    @SerializedName("videoName")
    private String videoName;

    /**
     * streamId has a getter but no setter, so it is only filled by deserialization.
     */
    @SerializedName("streamId")
    private String streamId;

    public final String getPageType() {
        return this.pageType;
    }

    public final String getScreenName() {
        return this.screenName;
    }

    public final String getShowId() {
        return this.showId;
    }

    public final String getVideoId() {
        return this.videoId;
    }

    public final String getVideoName() {
        return this.videoName;
    }

    public final String getStreamId() {
        return this.streamId;
    }

    public final void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public final void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public final void setShowId(String showId) {
        this.showId = showId;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
