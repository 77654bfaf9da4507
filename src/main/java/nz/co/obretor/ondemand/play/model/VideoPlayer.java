/*
 * Gson model for a video player block: availability and advertising flags, a deep link path, a
 * sponsor banner advert, a background image, the ad settings and an href. The media item itself is
 * not stored: getMedia resolves the href on every call through the shared MediaDataService. Its
 * result therefore depends on what that service holds at the time of the call, and a later setHref
 * changes which item is found.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.Image;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ThirdPartyAdvert;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public class VideoPlayer implements Serializable {
    @SerializedName("available")
    private boolean available;

    @SerializedName("deepLinkPath")
    private String deepLinkPath;

    @SerializedName("sponsorBannerAdvert")
    private ThirdPartyAdvert sponsorBanner;

    @SerializedName("backgroundImage")
    private Image backgroundImage;

    @SerializedName("enableAdvertising")
    private boolean enableAdvertising;

    @SerializedName("advertising")
    private VideoAdConfig videoAdConfig;

    @SerializedName("href")
    private String href;

    public final boolean getAvailable() {
        return this.available;
    }

    public final Image getBackgroundImage() {
        return this.backgroundImage;
    }

    public final String getDeepLinkPath() {
        return this.deepLinkPath;
    }

    public final boolean getEnableAdvertising() {
        return this.enableAdvertising;
    }

    public final String getHref() {
        return this.href;
    }

    public final BaseMediaItem getMedia() {
        // The lookup goes through MediaDataService.Companion.getShared(), so every VideoPlayer
        // resolves its href against the same store.
        EmbeddedItem EmbeddedItem = MediaDataService.Companion.getShared().getMediaItem(this.href);
        // Any result that is not a BaseMediaItem, including null, comes back as null, so callers
        // must handle a null return.
        return EmbeddedItem instanceof BaseMediaItem ? (BaseMediaItem) EmbeddedItem : null;
    }

    public final ThirdPartyAdvert getSponsorBanner() {
        return this.sponsorBanner;
    }

    public final VideoAdConfig getVideoAdConfig() {
        return this.videoAdConfig;
    }

    public final void setAvailable(boolean available) {
        this.available = available;
    }

    public final void setBackgroundImage(Image image) {
        this.backgroundImage = image;
    }

    public final void setDeepLinkPath(String deepLinkPath) {
        this.deepLinkPath = deepLinkPath;
    }

    public final void setEnableAdvertising(boolean enableAdvertising) {
        this.enableAdvertising = enableAdvertising;
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final void setSponsorBanner(ThirdPartyAdvert thirdPartyAdvert) {
        this.sponsorBanner = thirdPartyAdvert;
    }

    public final void setVideoAdConfig(VideoAdConfig videoAdConfig) {
        this.videoAdConfig = videoAdConfig;
    }
}
