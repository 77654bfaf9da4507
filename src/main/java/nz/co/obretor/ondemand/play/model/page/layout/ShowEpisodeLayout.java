/*
 * Layout for episode and big-screen player pages, adding a video player description read from the
 * JSON "video" key and a post-play overlay slot. The overlay comes from the slot map under
 * "playerOverlay" rather than from a field of its own. Only the type string is parcelled, so the
 * video player and slots come back empty from a Parcel.
 */
package nz.co.obretor.ondemand.play.model.page.layout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import nz.co.obretor.ondemand.play.model.VideoPlayer;
import nz.co.obretor.ondemand.play.model.page.layout.slots.Slot;

public final class ShowEpisodeLayout extends Layout {
    public static final Companion Companion;
    public static final Parcelable.Creator<ShowEpisodeLayout> CREATOR;
    @SerializedName("video")
    private VideoPlayer videoPlayer;

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Null when the slot map has no "playerOverlay" entry.
     */
    public final Slot getPostPlayOverlay() {
        return this.getSlots().get("playerOverlay");
    }

    public final VideoPlayer getVideoPlayer() {
        return this.videoPlayer;
    }

    public final void setVideoPlayer(final VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getType());
    }

    /**
     * Reads the one string writeToParcel wrote, mapping null to the empty string.
     */
    public ShowEpisodeLayout(Parcel parcel) {
        this();
        String readString = parcel.readString();
        if (readString == null) {
            readString = "";
        }
        setType(readString);
    }

    static {
        Companion = new Companion();
        CREATOR = new Parcelable.Creator<ShowEpisodeLayout>() {
            @Override
            public ShowEpisodeLayout createFromParcel(Parcel source) {
                return new ShowEpisodeLayout(source);
            }

            @Override
            public ShowEpisodeLayout[] newArray(int size) {
                return new ShowEpisodeLayout[size];
            }
        };
    }

    public ShowEpisodeLayout() {
    }
}
