/*
 * Layout for category pages that holds an href pointing at its category item. getCategory resolves
 * that href through the shared MediaDataService, so it only finds the item once the page's
 * embedded entries have been registered there. Like the other layouts it parcels only its type
 * string.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.embedded.EmbeddedItem;
import nz.co.obretor.ondemand.play.model.mediaitems.CategoryItem;
import nz.co.obretor.ondemand.play.model.utility.MediaDataService;

public class CategoryLayout extends Layout {
    public static final Companion Companion;
    public static final Parcelable.Creator<CategoryLayout> CREATOR;
    @SerializedName("categoryHref")
    private String categoryHref;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Returns null when the lookup yields nothing or an item that is not a CategoryItem, since
     * instanceof is false for both.
     */
    public final CategoryItem getCategory() {
        final MediaDataService shared = MediaDataService.Companion.getShared();
        final String categoryHref = this.categoryHref;
        CategoryItem category = null;
        final EmbeddedItem object2 = shared.getMediaItem(categoryHref);
        if (object2 instanceof CategoryItem) {
            category = (CategoryItem)object2;
        }
        return category;
    }

    public final String getCategoryHref() {
        return this.categoryHref;
    }

    public final void setCategoryHref(final String categoryHref) {
        this.categoryHref = categoryHref;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getType());
    }

    /**
     * Reads only the type; categoryHref keeps the empty string set by the no-arg constructor.
     */
    public CategoryLayout(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<CategoryLayout>() {
            @Override
            public CategoryLayout createFromParcel(Parcel source) {
                return new CategoryLayout(source);
            }

            @Override
            public CategoryLayout[] newArray(int size) {
                return new CategoryLayout[size];
            }
        };
    }

    /**
     * Empty default so Gson keeps a non-null href when the JSON has no categoryHref key.
     */
    public CategoryLayout() {
        this.categoryHref = "";
    }
}
