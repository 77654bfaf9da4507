/*
 * Holds one favourite flag read from the JSON key isFavorite, plus analytics from the base class;
 * when the key is missing the flag stays false.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsModel;

import com.google.gson.annotations.SerializedName;

public final class FavouritesDto extends BaseAnalyticsModel {
    @SerializedName("isFavorite")
    private boolean isFavorite;

    public final boolean isFavorite() {
        return this.isFavorite;
    }

    public final void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
