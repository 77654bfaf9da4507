/*
 * Gson model of the server clock that accepts the timestamp under either "datetime" or "dateTime"
 * and turns it into a Date whenever getDate is called.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ServerTime implements Serializable {
    @SerializedName("datetime")
    private String primaryDateTime;
    @SerializedName("dateTime")
    private String fallbackDateTime;

    public final Date getDate() throws ParseException {
        Date parsed;
        // The "datetime" key takes priority, and "dateTime" is used only when it is null.
        String dateTime = this.primaryDateTime;
        if (dateTime == null) {
            dateTime = this.fallbackDateTime;
        }
        // When neither key was present, the current device time is returned instead of failing.
        if (dateTime == null) {
            parsed = new Date();
        } else {
            // The pattern stops at minutes and then expects a zone offset. A string that includes
            // seconds after the minutes fails to parse, and the ParseException reaches the caller.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH);
            Date date = dateFormat.parse(dateTime);
            parsed = date != null ? date : new Date();
        }
        return parsed;
    }
}
