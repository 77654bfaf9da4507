/*
 * Layout subclass chosen for both "bigScreenHomepageLayout" and "BigScreenHomepageV3Layout"; it
 * adds no fields and parcels only its type string, restored by the Parcel constructor or the
 * static CREATOR.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;
import android.os.Parcelable;

public final class BigScreenHomepageLayout extends Layout {
    public static final Companion Companion;
    public static final Parcelable.Creator<BigScreenHomepageLayout> CREATOR;

    public static final class Companion {
        private Companion() {
        }
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getType());
    }

    /**
     * Mirrors writeToParcel: one string read back as the type, null mapped to the empty string;
     * the slot map stays the empty default from Layout's constructor.
     */
    public BigScreenHomepageLayout(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<BigScreenHomepageLayout>() {
            @Override
            public BigScreenHomepageLayout createFromParcel(Parcel source) {
                return new BigScreenHomepageLayout(source);
            }

            @Override
            public BigScreenHomepageLayout[] newArray(int size) {
                return new BigScreenHomepageLayout[size];
            }
        };
    }

    public BigScreenHomepageLayout() {
    }
}
