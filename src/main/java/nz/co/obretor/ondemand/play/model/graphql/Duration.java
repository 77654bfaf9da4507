/*
 * Serializable pair of total and watched durations, kept as the raw strings from JSON.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Duration implements Serializable {
    /**
     * No unit or number format is parsed here. Callers must convert the text themselves.
     */
    @SerializedName("total")
    private String total;

    @SerializedName("watched")
    private String watched;

    public final String getTotal() {
        return this.total;
    }

    public final String getWatched() {
        return this.watched;
    }

    public final void setTotal(String total) {
        this.total = total;
    }

    public final void setWatched(String watched) {
        this.watched = watched;
    }
}
