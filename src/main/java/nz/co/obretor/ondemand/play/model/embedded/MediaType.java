/*
 * Pairs a type with an optional subtype string, both read from JSON and null when absent.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class MediaType implements Serializable {

    /**
     * Both fields are free-form strings, and no set of allowed values is checked here.
     */
    @SerializedName("subtype")
    private String subtype;
    @SerializedName("type")
    private String type;

    public final String getSubtype() {
        return this.subtype;
    }

    public final String getType() {
        return this.type;
    }

    public final void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
