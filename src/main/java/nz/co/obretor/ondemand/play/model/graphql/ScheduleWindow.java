/*
 * Serializable time window read from the "from", "to" and "state" keys, with a raw state string.
 * How the date strings become java.util.Date values depends on the Gson instance used to parse it.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public final class ScheduleWindow implements Serializable {
    /**
     * Either bound may be null if its key is absent. Nothing here checks that from comes before
     * to.
     */
    @SerializedName("from")
    private Date timeFrom;

    @SerializedName("to")
    private Date timeTo;

    @SerializedName("state")
    private String state;

    public final String getState() {
        return this.state;
    }

    public final Date getTimeFrom() {
        return this.timeFrom;
    }

    public final Date getTimeTo() {
        return this.timeTo;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    public final void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }
}
