/*
 * Layout for show pages that links to its show through an href and reports how many season lists
 * the page offers. getShow resolves the href through the shared MediaDataService, so the show must
 * have been registered from the page's embedded items first. The parcel form carries the type and
 * the href, read back in the same order.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import nz.co.obretor.ondemand.play.model.embedded.Show;
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot;
import nz.co.obretor.ondemand.play.model.page.layout.slots.modules.ShowVideoCollection;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public class ShowLayout extends Layout {
    public static final Companion Companion;
    public static final Parcelable.Creator<ShowLayout> CREATOR;
    @SerializedName("showHref")
    private String showHref;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Casts whatever the store returns for the href; a null lookup result stays null.
     */
    public final Show getShow() {
        return (Show) MediaDataService.Companion.getShared().getMediaItem(this.showHref);
    }

    public final String getShowHref() {
        return this.showHref;
    }

    /**
     * Takes a module from the main slot's module list through the collection helper and, when it
     * is a ShowVideoCollection, returns the size of its lists; a missing main slot, null modules,
     * a module of another type or null lists give null. Example: a collection holding 4 lists
     * yields 4. The main slot here is the layout's "main" entry, not a page-level override.
     */
    public final Integer seasonTabCount() {
        Slot mainSlot = getMainSlot();
        nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module module = null;
        ShowVideoCollection showVideoCollection = null;
        if (mainSlot != null) {
            List modules = mainSlot.getModules();
            if (modules != null) {
                module = (nz.co.obretor.ondemand.play.model.page.layout.slots.modules.Module) CollectionsKt___CollectionsKt.n(modules);
            }
        }
        if (module instanceof ShowVideoCollection) {
            showVideoCollection = (ShowVideoCollection) module;
        }
        if (showVideoCollection != null) {
            Collection lists = showVideoCollection.getLists();
            if (lists != null) {
                return Integer.valueOf(lists.size());
            }
        }
        return null;
    }

    public final void setShowHref(String showHref) {
        this.showHref = showHref;
    }

    /**
     * Writes the type followed by showHref.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getType());
        parcel.writeString(this.showHref);
    }

    /**
     * Reads in writeToParcel's order, type then href, each null turned into the empty string.
     */
    public ShowLayout(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
        String readHref = parcel.readString();
        this.showHref = readHref == null ? "" : readHref;
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<ShowLayout>() {
            @Override
            public ShowLayout createFromParcel(Parcel source) {
                return new ShowLayout(source);
            }

            @Override
            public ShowLayout[] newArray(int size) {
                return new ShowLayout[size];
            }
        };
    }

    /**
     * Empty default so Gson keeps a non-null href when the JSON has no showHref key.
     */
    public ShowLayout() {
        this.showHref = "";
    }
}
