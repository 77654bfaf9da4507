package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Link to a piece of content. realize() looks it up by href in the shared media data service.
 */
public final class ContentLink extends BaseAnalyticsModel {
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
         * Copies href, link, label, analytics and parent from the given link but always sets type
         * to TYPE_MORE. This marks the copy apart from its source.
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
     * The result is cast, so the service must hold a BaseMediaItem under this href.
     */
    public final BaseMediaItem realize() {
        String str = this.href;
        return (BaseMediaItem) MediaDataService.Companion.getShared().getMediaItem(str);
    }

    public final void setHref(String str) {
        Intrinsics.checkNotNullParameter(str, "<set-?>");
        this.href = str;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final void setLink(String str) {
        this.link = str;
    }

    public final void setType(String str) {
        this.type = str;
    }
}
