/*
 * Gson model for a watch action, extending BaseAnalyticsModel: an action and its label, a display
 * label, a link and a video href, each a string with a plain getter and setter.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

public final class WatchAction extends BaseAnalyticsModel {

    @SerializedName("action")
    private String action = "";

    @SerializedName("actionLabel")
    private String actionLabel = "";

    @SerializedName("label")
    private String label;

    @SerializedName("link")
    private String link;

    @SerializedName("videoHref")
    private String videoHref;

    public final String getAction() {
        return this.action;
    }

    public final String getActionLabel() {
        return this.actionLabel;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getVideoHref() {
        return this.videoHref;
    }

    public final void setAction(String action) {
        this.action = action;
    }

    public final void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setVideoHref(String videoHref) {
        this.videoHref = videoHref;
    }
}
