/*
 * Gson envelope for a server time reply, where the ServerTime sits under "data". There is no
 * setter, so only deserialization fills it.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class DateTimeResponse implements Serializable {
    @SerializedName(value = "data")
    private ServerTime serverTime;

    public final ServerTime getServerTime() {
        return this.serverTime;
    }
}
