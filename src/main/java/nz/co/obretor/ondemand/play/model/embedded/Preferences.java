/*
 * Per-item user preference that holds a single favourite flag.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

public final class Preferences {

    /**
     * The JSON key is spelled isFavorite, while the Java names use the other spelling.
     */
    @SerializedName("isFavorite")
    private boolean isFavourite;

    public final boolean isFavourite() {
        return this.isFavourite;
    }

    public final void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
