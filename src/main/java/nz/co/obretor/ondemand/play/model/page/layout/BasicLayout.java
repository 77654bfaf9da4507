/*
 * Fallback layout with no fields of its own, produced for any unrecognised non-empty layout type;
 * it parcels only the type string and restores it through its Parcel constructor or the static
 * CREATOR.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;
import android.os.Parcelable;

public final class BasicLayout extends Layout {
    public static final Companion Companion;
    public static final Parcelable.Creator<BasicLayout> CREATOR;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Slots are not written, so a parcelled layout comes back with Layout's empty slot map.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getType());
    }

    /**
     * Reads the single string writeToParcel wrote; null becomes the empty string, matching the
     * default type.
     */
    public BasicLayout(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<BasicLayout>() {
            @Override
            public BasicLayout createFromParcel(Parcel source) {
                return new BasicLayout(source);
            }

            @Override
            public BasicLayout[] newArray(int size) {
                return new BasicLayout[size];
            }
        };
    }

    public BasicLayout() {
    }
}
