/*
 * Holds analytics settings read from JSON: an enabled flag that is false by default, and a write
 * key string that stays null until set or deserialized.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SegmentConfig implements Serializable {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("segmentWriteKey")
    private String segmentWriteKey;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final String getSegmentWriteKey() {
        return this.segmentWriteKey;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setSegmentWriteKey(String segmentWriteKey) {
        this.segmentWriteKey = segmentWriteKey;
    }
}
