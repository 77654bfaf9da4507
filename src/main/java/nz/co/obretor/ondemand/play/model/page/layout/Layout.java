/*
 * Base for page layouts: a type string plus a map from slot name to Slot, read from JSON. Named
 * getters read the keys "hero", "top", "main", "below" and "shelf" through getSlots(), so an
 * override of getSlots changes them all; named setters copy the map, add the key and store the
 * copy. Subclasses supply writeToParcel and a CREATOR.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import kotlin.collections.MapsKt;

import java.util.LinkedHashMap;
import java.util.Map;

import nz.co.obretor.ondemand.play.Parcelizable;
import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot;

public abstract class Layout extends BaseAnalyticsModel implements Parcelizable {
    @SerializedName("type")
    private String type;
    @SerializedName("slots")
    private Map<String, Slot> slots;
    /**
     * Hold the last value given to each named setter; the getters read the map, not these fields.
     */
    private Slot heroSlot;
    private Slot topSlot;
    private Slot mainSlot;
    private Slot belowSlot;
    private Slot shelfSlot;

    public Layout() {
        super();
        this.type = "";
        // A read-only empty map works as the default because putSlot copies before writing instead
        // of writing into it.
        this.slots = MapsKt.emptyMap();
    }

    @Override
    public int describeContents() {
        Parcelizable.DefaultImpls.describeContents(this);
        return 0;
    }

    public final Slot getBelowSlot() {
        return this.getSlots().get("below");
    }

    public final Slot getHeroSlot() {
        return this.getSlots().get("hero");
    }

    public final Slot getMainSlot() {
        return this.getSlots().get("main");
    }

    public final Slot getShelfSlot() {
        return this.getSlots().get("shelf");
    }

    public Map<String, Slot> getSlots() {
        return this.slots;
    }

    public final Slot getTopSlot() {
        return this.getSlots().get("top");
    }

    public final String getType() {
        return this.type;
    }

    public final void setBelowSlot(final Slot belowSlot) {
        this.belowSlot = belowSlot;
        this.putSlot("below", belowSlot);
    }

    public final void setHeroSlot(final Slot heroSlot) {
        this.heroSlot = heroSlot;
        this.putSlot("hero", heroSlot);
    }

    public final void setMainSlot(final Slot mainSlot) {
        this.mainSlot = mainSlot;
        this.putSlot("main", mainSlot);
    }

    public final void setShelfSlot(final Slot shelfSlot) {
        this.shelfSlot = shelfSlot;
        this.putSlot("shelf", shelfSlot);
    }

    public void setSlots(final Map<String, Slot> slots) {
        this.slots = slots;
    }

    public final void setTopSlot(final Slot topSlot) {
        this.topSlot = topSlot;
        this.putSlot("top", topSlot);
    }

    public final void setType(final String type) {
        this.type = type;
    }

    /**
     * Copy-then-put leaves the current map untouched, whether it is the empty default or one from
     * Gson or setSlots. Example: with {"main": m}, setHeroSlot(h) stores a new LinkedHashMap
     * {"main": m, "hero": h} in insertion order; a null slot is stored under its key and reads
     * back as null.
     */
    private void putSlot(final String key, final Slot slot) {
        final Map<String, Slot> copy = new LinkedHashMap<>(this.getSlots());
        copy.put(key, slot);
        this.setSlots(copy);
    }

    @Override
    public abstract void writeToParcel(Parcel dest, int flags);
}
