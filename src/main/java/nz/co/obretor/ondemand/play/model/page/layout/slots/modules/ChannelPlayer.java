/*
 * Describes a channel player module, whose JSON gives a channel href, a logo pair and a
 * ChannelVideoPlayer. getChannel turns the href into a Channel by looking it up in the shared
 * MediaDataService. That lookup only finds items already added to the service, such as the
 * embedded items ModuleGsonAdapter registers after parsing each module.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.ChannelVideoPlayer;
import nz.co.obretor.ondemand.play.model.embedded.Channel;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class ChannelPlayer extends Module {

    @SerializedName("channelHref")
    private String channelHref;

    @SerializedName("icon")
    private ChannelLogo channelLogo;

    @SerializedName("player")
    private ChannelVideoPlayer player;

    /**
     * Returns null when the href is missing, or when the stored item is absent or not a Channel.
     * The instanceof test keeps the cast from throwing ClassCastException.
     */
    public final Channel getChannel() {
        String channelHref = this.channelHref;
        if (channelHref != null) {
            EmbeddedItem mediaItem = MediaDataService.Companion.getShared().getMediaItem(channelHref);
            if (mediaItem instanceof Channel) {
                return (Channel) mediaItem;
            }
        }
        return null;
    }

    public final String getChannelHref() {
        return this.channelHref;
    }

    public final ChannelLogo getChannelLogo() {
        return this.channelLogo;
    }

    public final ChannelVideoPlayer getPlayer() {
        return this.player;
    }

    public final void setChannelHref(String channelHref) {
        this.channelHref = channelHref;
    }

    public final void setChannelLogo(ChannelLogo channelLogo) {
        this.channelLogo = channelLogo;
    }

    public final void setPlayer(ChannelVideoPlayer channelVideoPlayer) {
        this.player = channelVideoPlayer;
    }
}
