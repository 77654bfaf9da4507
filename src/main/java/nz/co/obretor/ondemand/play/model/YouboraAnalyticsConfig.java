/*
 * Analytics bundle holding an account code, a video title and a string property map, all read by
 * Gson and null until set or deserialized.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public final class YouboraAnalyticsConfig extends BaseAnalyticsBundle {
    /**
     * The Companion has a private constructor and no members, so this shared instance exposes
     * nothing.
     */
    public static final YouboraAnalyticsConfig.Companion Companion = new YouboraAnalyticsConfig.Companion();

    /**
     * Type string for this bundle kind; it is a mutable static rather than a constant, so any code
     * that reassigns it changes the value every reader sees.
     */
    public static String TYPE = "youbora-config";

    @SerializedName("accountCode")
    private String accountCode;

    @SerializedName("videoTitle")
    private String videoTitle;

    @SerializedName("properties")
    private HashMap<String, String> properties;

    public final String getAccountCode() {
        return accountCode;
    }

    public final HashMap<String, String> getProperties() {
        return properties;
    }

    public final String getVideoTitle() {
        return videoTitle;
    }

    public final void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public final void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public final void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public static final class Companion {

        @SuppressWarnings("unused")
        private Companion() {
        }

    }
}
