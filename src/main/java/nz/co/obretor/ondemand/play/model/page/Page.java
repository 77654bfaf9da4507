/*
 * Page model deserialized from JSON: identity strings, a layout whose named slots hold modules,
 * embedded media items keyed by string, a category link and advertising data. Slot getters let a
 * slot set on the page override the layout's slot of the same name, and slots() gathers four of
 * them in display order. linkParentReferences walks layout, slots, modules and hero-tile links to
 * set each one's parent, so it must run after the layout is in place. Lookup helpers search the
 * embedded items for a Brightcove playback item or ask a show layout for its season tab count.
 */
package nz.co.obretor.ondemand.play.model.page;

import com.google.gson.annotations.SerializedName;

import collections.Lists;
import kotlin.collections.MapsKt;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import nz.co.obretor.ondemand.play.model.Advertising;
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import nz.co.obretor.ondemand.play.model.embedded.BrightcovePlaybackItem;
import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.page.layout.Layout;
import nz.co.obretor.ondemand.play.model.page.layout.ShowLayout;
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.HeroTile;

public class Page extends BaseAnalyticsModel {
    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("layout")
    private Layout layout;
    /**
     * Page-level slot overrides; when non-null, each one wins over the layout's slot under the
     * same key.
     */
    private Slot heroSlot;
    private Slot topSlot;
    private Slot mainSlot;
    private Slot belowSlot;
    /**
     * Embedded items keyed by string; PageGsonAdapter registers these with the shared
     * MediaDataService after parsing.
     */
    @SerializedName("_embedded")
    private Map<String, ? extends EmbeddedItem> embedded;
    @SerializedName("categoryHref")
    private String categoryHref;
    @SerializedName("advertising")
    private Advertising advertising;

    /**
     * Gson builds instances through this no-arg constructor, so these defaults stay in place for
     * any key missing from the JSON; the empty map is read-only.
     */
    public Page() {
        this.id = "";
        this.type = "";
        this.url = "";
        this.title = "";
        this.embedded = MapsKt.emptyMap();
        this.categoryHref = "";
    }

    /**
     * Returns the first embedded value, in the map's iteration order, whose type string is
     * "brightcovePlayback"; it returns null when none matches or when that first match is not a
     * BrightcovePlaybackItem, without searching further.
     */
    public final BrightcovePlaybackItem findBrightcovePlaybackItem() {
        BrightcovePlaybackItem brightcovePlaybackItem;
        Object object;
        // With an empty embedded map the loop ends at once with object null, and null fails the
        // instanceof test, so the result is null.
        Iterator iterator = this.embedded.values().iterator();
        do {
            if (!iterator.hasNext()) {
                object = null;
                break;
            }
            object = iterator.next();
        } while (!Objects.equals(((EmbeddedItem)object).getType(), "brightcovePlayback"));
        if ((object instanceof BrightcovePlaybackItem)) {
            brightcovePlaybackItem = (BrightcovePlaybackItem)object;
        }
        else {
            brightcovePlaybackItem = null;
        }
        return brightcovePlaybackItem;
    }

    public final Advertising getAdvertising() {
        return this.advertising;
    }

    /**
     * The slot getters return a slot stored through its setter first; otherwise they read through
     * the layout's "slots" map and return null when the page has no layout.
     */
    public final Slot getBelowSlot() {
        final Layout layout = this.layout;
        Object belowSlot2;
        if (this.belowSlot != null) {
            belowSlot2 = this.belowSlot;
        }
        else if (layout == null) {
            belowSlot2 = null;
        }
        else {
            belowSlot2 = layout.getBelowSlot();
        }
        return (Slot)belowSlot2;
    }

    public final String getCategoryHref() {
        return this.categoryHref;
    }

    /**
     * Casts the wildcard map to a concrete value type; callers get the stored map object itself.
     */
    public final Map<String, EmbeddedItem> getEmbedded() {
        return (Map<String, EmbeddedItem>)this.embedded;
    }

    public final Slot getHeroSlot() {
        final Layout layout = this.layout;
        Object heroSlot2;
        if (this.heroSlot != null) {
            heroSlot2 = this.heroSlot;
        }
        else if (layout == null) {
            heroSlot2 = null;
        }
        else {
            heroSlot2 = layout.getHeroSlot();
        }
        return (Slot)heroSlot2;
    }

    public final String getId() {
        return this.id;
    }

    public final Layout getLayout() {
        return this.layout;
    }

    public final Slot getMainSlot() {
        final Layout layout = this.layout;
        Object mainSlot2;
        if (this.mainSlot != null) {
            mainSlot2 = this.mainSlot;
        }
        else if (layout == null) {
            mainSlot2 = null;
        }
        else {
            mainSlot2 = layout.getMainSlot();
        }
        return (Slot)mainSlot2;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Slot getTopSlot() {
        final Layout layout = this.layout;
        Object topSlot2;
        if (this.topSlot != null) {
            topSlot2 = this.topSlot;
        }
        else if (layout == null) {
            topSlot2 = null;
        }
        else {
            topSlot2 = layout.getTopSlot();
        }
        return (Slot)topSlot2;
    }

    public final String getType() {
        return this.type;
    }

    public final String getUrl() {
        return this.url;
    }

    /**
     * Sets parents top-down: the layout to this page, each slot in the layout's map to the layout,
     * each module to its slot, and a HeroTile's link to the tile. Only slots in the layout's map
     * are linked; slots stored through the page's own setters are not. Does nothing when the
     * layout is null, and a null slots map skips all but the layout step.
     */
    public final void linkParentReferences() {
        final Layout layout = this.layout;
        if (layout != null) {
            layout.setParent(this);
        }
        final Layout layout2 = this.layout;
        if (layout2 != null) {
            final Map<String, Slot> slots = layout2.getSlots();
            if (slots != null) {
                final Iterator iterator = ((Map)slots).values().iterator();
                while (iterator.hasNext()) {
                    final Slot slot = (Slot)iterator.next();
                    final Layout layout3 = this.getLayout();
                    Objects.requireNonNull(layout3);
                    slot.setParent(layout3);
                    final Iterator iterator2 = slot.getModules().iterator();
                    while (iterator2.hasNext()) {
                        final nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module module =
                                (nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module) iterator2.next();
                        module.setParent(slot);
                        // Only HeroTile modules carry a link to connect back; other module types
                        // stop at the module level.
                        if (module instanceof HeroTile) {
                            final BaseAnalyticsModel link = ((HeroTile)module).getLink();
                            if (link != null) {
                                link.setParent(module);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null when the layout is absent or not a ShowLayout; otherwise delegates, so a show layout
     * whose main slot collection holds three lists yields 3.
     */
    public final Integer seasonTabCount() {
        final Layout layout = this.layout;
        final ShowLayout showLayout = layout instanceof ShowLayout ? (ShowLayout) layout : null;
        if (showLayout == null) {
            return null;
        }
        return showLayout.seasonTabCount();
    }

    public final void setAdvertising(final Advertising advertising) {
        this.advertising = advertising;
    }

    public final void setBelowSlot(final Slot belowSlot) {
        this.belowSlot = belowSlot;
    }

    public final void setCategoryHref(final String categoryHref) {
        this.categoryHref = categoryHref;
    }

    public final void setEmbedded(final Map<String, ? extends EmbeddedItem> embedded) {
        this.embedded = (Map<String, ? extends EmbeddedItem>)embedded;
    }

    public final void setHeroSlot(final Slot heroSlot) {
        this.heroSlot = heroSlot;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    public final void setLayout(final Layout layout) {
        this.layout = layout;
    }

    public final void setMainSlot(final Slot mainSlot) {
        this.mainSlot = mainSlot;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setTopSlot(final Slot topSlot) {
        this.topSlot = topSlot;
    }

    public final void setType(final String type) {
        this.type = type;
    }

    public final void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Order is hero, top, main, below, each resolved through the page getters so overrides win;
     * the shelf slot is not included and each getter may return null.
     */
    public final List<Slot> slots() {
        return Lists.toList(new Slot[] { this.getHeroSlot(), this.getTopSlot(), this.getMainSlot(), this.getBelowSlot() });
    }
}
