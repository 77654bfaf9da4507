/*
 * Serializable JSON payload for an onboarding favourites choice. It holds a fixed event name, an
 * opt-in-later flag and a list of show strings to add.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class OptInFavouritesPayload implements Serializable {

    public static final OptInFavouritesPayloadCompanion Companion =
            new OptInFavouritesPayloadCompanion();
    /**
     * The field is final and initialised to "onboarding", so every instance built here serializes
     * that event name.
     */
    @SerializedName("event")
    private final String event = "onboarding";
    @SerializedName("optInLater")
    private boolean optInLater;
    @SerializedName("addShows")
    private List<String> addShows;

    public final void setAddShows(List<String> addShows) {
        this.addShows = addShows;
    }

    public final void setOptInLater(boolean optInLater) {
        this.optInLater = optInLater;
    }

    /**
     * An untouched payload serializes with optInLater true and an empty addShows array. The
     * setters replace either value.
     */
    public OptInFavouritesPayload() {
        this.addShows = CollectionsKt.emptyList();
        this.optInLater = true;
    }


    public static final class OptInFavouritesPayloadCompanion {
        private OptInFavouritesPayloadCompanion() {
        }
    }
}
