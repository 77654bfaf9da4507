/*
 * Parcelable page that writes Page's id, type, url, title and optional layout into an Android
 * Parcel and rebuilds them in the same order. writeToParcel emits four strings, a presence flag
 * and the layout's own fields. The Parcel constructor reads them back, turning null strings into
 * empty ones, and the static CREATOR lets Android instantiate the page from a Parcel.
 */
package nz.co.obretor.ondemand.play.model.page;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.obretor.ondemand.play.Parcelizable;
import nz.co.obretor.ondemand.play.model.page.layout.BasicLayout;
import nz.co.obretor.ondemand.play.model.page.layout.Layout;

public final class BasicPage extends Page implements Parcelizable {
    public static final Companion Companion;
    public static final Parcelable.Creator<BasicPage> CREATOR;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Returns 0, the Parcelable value for content holding no file descriptors.
     */
    public int describeContents() {
        Parcelizable.DefaultImpls.describeContents(this);
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeString(getType());
        parcel.writeString(getUrl());
        parcel.writeString(getTitle());
        Layout layout = getLayout();
        // A leading flag tells the reader whether a layout follows
        if (layout != null) {
            parcel.writeInt(1);
            layout.writeToParcel(parcel, i);
            return;
        }
        parcel.writeInt(0);
    }

    /**
     * Reads must mirror writeToParcel's order exactly: id, type, url, title, then the flag and the
     * layout; any mismatch would shift every later read.
     */
    public BasicPage(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setId(readString);
        readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
        readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setUrl(readString);
        readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setTitle(readString);
        // The layout is rebuilt through BasicLayout's creator, so it comes back as a BasicLayout
        // holding the type string.
        Parcelable.Creator<BasicLayout> creator = BasicLayout.CREATOR;
        setLayout((Layout) (parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null));
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<BasicPage>() {
            @Override
            public BasicPage createFromParcel(Parcel source) {
                return new BasicPage(source);
            }

            @Override
            public BasicPage[] newArray(int size) {
                return new BasicPage[size];
            }
        };
    }

    public BasicPage() {
    }
}
