/*
 * Smart watch module holding a WatchAction, whose video href getWatchActionVideo resolves to a
 * ShowVideo through the shared MediaDataService.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.embedded.ShowVideo;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class SmartWatch extends Module {

    @SerializedName("watchAction")
    private WatchAction watchAction;

    public final WatchAction getWatchAction() {
        return this.watchAction;
    }

    /**
     * Returns null when there is no watch action, when it has no video href, or when the stored
     * item is missing or not a ShowVideo. The instanceof test guards the cast, so no
     * ClassCastException can arise here.
     */
    public final ShowVideo getWatchActionVideo() {
        String videoHref;
        ShowVideo showVideo = null;
        WatchAction watchAction = this.watchAction;
        if (watchAction != null && (videoHref = watchAction.getVideoHref()) != null) {
            EmbeddedItem mediaItem = MediaDataService.Companion.getShared().getMediaItem(videoHref);
            if (mediaItem instanceof ShowVideo) {
                showVideo = (ShowVideo) mediaItem;
            }
            return showVideo;
        }
        return null;
    }

    public final void setWatchAction(WatchAction watchAction) {
        this.watchAction = watchAction;
    }
}
