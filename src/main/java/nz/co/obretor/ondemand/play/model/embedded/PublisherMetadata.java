/*
 * Holds the publisher-side details for playing an item: Brightcove account and video ids, a live
 * stream URL, state and type strings, and a DVR flag. Gson fills the values from JSON, and they
 * are exposed through plain getters and setters.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class PublisherMetadata implements Serializable {

    /**
     * Boxed Long, so a missing id stays null rather than 0; callers must check for null before
     * unboxing.
     */
    @SerializedName("brightcoveAccountId")
    private Long brightcoveAccountId;
    @SerializedName("brightcoveVideoId")
    private Long brightcoveVideoId;
    /**
     * Starts true, so when the object is built through its no-argument constructor, a payload
     * without dvrEnabled leaves DVR on.
     */
    @SerializedName("dvrEnabled")
    private boolean dvrEnabled = true;
    @SerializedName("liveStreamUrl")
    private String liveStreamUrl;
    /**
     * state and type are unchecked strings, and no set of allowed values is defined here.
     */
    @SerializedName("state")
    private String state;
    @SerializedName("type")
    private String type;

    public final Long getBrightcoveAccountId() {
        return this.brightcoveAccountId;
    }

    public final Long getBrightcoveVideoId() {
        return this.brightcoveVideoId;
    }

    public final boolean getDvrEnabled() {
        return this.dvrEnabled;
    }

    public final String getLiveStreamUrl() {
        return this.liveStreamUrl;
    }

    public final String getState() {
        return this.state;
    }

    public final String getType() {
        return this.type;
    }

    public final void setBrightcoveAccountId(Long brightcoveAccountId) {
        this.brightcoveAccountId = brightcoveAccountId;
    }

    public final void setBrightcoveVideoId(Long brightcoveVideoId) {
        this.brightcoveVideoId = brightcoveVideoId;
    }

    public final void setDvrEnabled(boolean dvrEnabled) {
        this.dvrEnabled = dvrEnabled;
    }

    public final void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
