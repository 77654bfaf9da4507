/*
 * Embedded item whose payload stays a raw Gson JsonObject, not mapped to a model class, so callers
 * read whatever keys it holds.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class BrightcovePlaybackItem extends EmbeddedItem {

    @SerializedName("payload")
    private JsonObject payload;

    public final JsonObject getPayload() {
        return this.payload;
    }

    public final void setPayload(JsonObject payload) {
        this.payload = payload;
    }
}
