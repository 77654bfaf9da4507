/*
 * Models a hero tile module, whose label, subtitle, description, badge, logos and link come
 * straight from the JSON. entityHref names the media item the tile stands for, and getMediaItem
 * resolves that href through the shared MediaDataService. The lookup only finds an item once the
 * embedded entries have been added there, which ModuleGsonAdapter does after parsing each module.
 */
package nz.co.obretor.ondemand.play.model.page.layout.slots.modules;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.common.model.Badge;
import nz.co.obretor.ondemand.play.model.ContentLink;
import nz.co.obretor.ondemand.play.model.WatchAction;
import nz.co.obretor.ondemand.play.model.embedded.BaseMediaItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public final class HeroTile extends Module {

    @SerializedName("badge")
    private Badge badge;

    @SerializedName("channelLogo")
    private ChannelLogo channelLogo;

    /**
     * The JSON key is description, not desc.
     */
    @SerializedName("description")
    private String desc;

    /**
     * Kept as a plain string, unlike channelLogo, which holds Image objects.
     */
    @SerializedName("distributorLogo")
    private String distributorLogo;

    @SerializedName("entityHref")
    private String entityHref;

    @SerializedName("label")
    private String label;

    @SerializedName("link")
    private ContentLink link;

    @SerializedName("subTitle")
    private String subTitle;

    /**
     * Filled from the JSON key primaryAction, not watchAction.
     */
    @SerializedName("primaryAction")
    private WatchAction watchAction;

    public final Badge getBadge() {
        return this.badge;
    }

    public final ChannelLogo getChannelLogo() {
        return this.channelLogo;
    }

    public final String getDesc() {
        return this.desc;
    }

    public final String getDistributorLogo() {
        return this.distributorLogo;
    }

    public final String getEntityHref() {
        return this.entityHref;
    }

    public final String getLabel() {
        return this.label;
    }

    public final ContentLink getLink() {
        return this.link;
    }

    /**
     * Returns null when entityHref is null. Otherwise the looked-up entry is cast without a type
     * test, so it must be a BaseMediaItem or null, and any other EmbeddedItem throws
     * ClassCastException.
     */
    public final BaseMediaItem getMediaItem() {
        String entityHref = this.entityHref;
        if (entityHref == null) {
            return null;
        }
        return (BaseMediaItem) MediaDataService.Companion.getShared().getMediaItem(entityHref);
    }

    public final String getSubTitle() {
        return this.subTitle;
    }

    public final WatchAction getWatchAction() {
        return this.watchAction;
    }

    public final void setBadge(Badge badge) {
        this.badge = badge;
    }

    public final void setChannelLogo(ChannelLogo channelLogo) {
        this.channelLogo = channelLogo;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setDistributorLogo(String distributorLogo) {
        this.distributorLogo = distributorLogo;
    }

    public final void setEntityHref(String entityHref) {
        this.entityHref = entityHref;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setLink(ContentLink contentLink) {
        this.link = contentLink;
    }

    public final void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public final void setWatchAction(WatchAction watchAction) {
        this.watchAction = watchAction;
    }
}
