/*
 * Models a link to content that Gson fills from the JSON keys href, label, link and type, and it
 * carries analytics data through its base class. realize looks the href up in the shared
 * MediaDataService cache, so it can only yield an item once that cache holds an entry for this
 * href. The companion copies an existing link into a new one whose type is the internal more
 * marker, keeping its href, link, label, analytics and parent.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContentLink extends BaseAnalyticsModel {
    /**
     * These are the known values for type; TYPE_MORE is the value that createAsMore assigns.
     */
    public static final String TYPE_AD = "Ad";
    public static final String TYPE_MORE = ":Internal:More:";
    public static final String TYPE_SHOW = "show";
    public static final Companion Companion = new Companion(null);
    @SerializedName("href")
    private String href = "";
    @SerializedName("label")
    private String label;
    @SerializedName("link")
    private String link;
    @SerializedName("type")
    private String type;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Builds a fresh link and leaves the given one unchanged; every value except type is taken
         * from the source link.
         */
        public final ContentLink createAsMore(ContentLink contentLink) {
            Intrinsics.checkNotNullParameter(contentLink, "contentLink");
            ContentLink moreLink = new ContentLink();
            moreLink.setType(TYPE_MORE);
            moreLink.setHref(contentLink.getHref());
            moreLink.setLink(contentLink.getLink());
            moreLink.setLabel(contentLink.getLabel());
            moreLink.setAnalytics(contentLink.getAnalytics());
            moreLink.setParent(contentLink.getParent());
            return moreLink;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getHref() {
        return href;
    }

    public final String getLabel() {
        return label;
    }

    public final String getLink() {
        return link;
    }

    public final String getType() {
        return type;
    }

    /**
     * Casts whatever the shared cache returns for href; a null result passes through the cast as
     * null, while an entry of another type throws ClassCastException.
     */
    public final BaseMediaItem realize() {
        return (BaseMediaItem) MediaDataService.Companion.getShared().getMediaItem(this.href);
    }

    public final void setHref(String href) {
        Intrinsics.checkNotNullParameter(href, "<set-?>");
        this.href = href;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
