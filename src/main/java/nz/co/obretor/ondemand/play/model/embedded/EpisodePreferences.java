/*
 * Records a viewer's playback state for one episode: the last position as a string, a completion
 * flag, and the time it was last watched as a Date. Gson fills all three from JSON.
 * getLastPositionInSeconds is the one derived value; it hands the raw position string to
 * toSeconds, and any parsing rules belong to that helper.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import nz.co.obretor.ondemand.common.extensions.StringExtensionsKtKt;

public final class EpisodePreferences implements Serializable {

    @SerializedName("lastPosition")
    private String lastPosition;
    /**
     * The JSON key is complete, while the Java field and accessors use watchedToEnd; the
     * annotation is what ties them together.
     */
    @SerializedName("complete")
    private boolean watchedToEnd;
    /**
     * Gson turns the JSON value into a Date, so the text has to be in a form the reading Gson
     * instance can parse.
     */
    @SerializedName("whenLastWatched")
    private Date whenLastWatchedISO;

    public final String getLastPosition() {
        return this.lastPosition;
    }

    /**
     * A missing position counts as 0 seconds, so playback starts from the beginning. Any other
     * string goes to toSeconds unchanged.
     */
    public final int getLastPositionInSeconds() {
        // Reads the field once into a local, so the null check and the conversion see the same
        // value.
        String lastPosition = this.lastPosition;
        if (lastPosition == null) {
            return 0;
        }
        return StringExtensionsKtKt.toSeconds(lastPosition);
    }

    public final boolean getWatchedToEnd() {
        return this.watchedToEnd;
    }

    public final Date getWhenLastWatchedISO() {
        return this.whenLastWatchedISO;
    }

    public final void setLastPosition(String lastPosition) {
        this.lastPosition = lastPosition;
    }

    public final void setWatchedToEnd(boolean watchedToEnd) {
        this.watchedToEnd = watchedToEnd;
    }

    public final void setWhenLastWatchedISO(Date whenLastWatchedISO) {
        this.whenLastWatchedISO = whenLastWatchedISO;
    }
}
