/*
 * Serializable age band with integer lower and upper bounds. Gson maps the bounds by key, and they
 * can also be filled through the setters or by parsing a label with applyString.
 */
package nz.co.obretor.ondemand.play.model.support;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;


public final class AgeRange implements Serializable {

    @SerializedName("lowerBound")
    private int lowerBound;

    @SerializedName("upperBound")
    private int upperBound;


    /**
     * Turns a label into bounds. "75+" gives lower 75 and upper 0. "18 to 24" splits on " to "
     * into ["18", "24"], giving 18 and 24. A label that does not split into exactly two parts
     * leaves both bounds unchanged.
     */
    public final void applyString(String rawValue) {
        if ("75+".equals(rawValue)) {
            this.lowerBound = 75;
            this.upperBound = 0;
            return;
        }
        // expects ranges written as "<lower> to <upper>"
        List parts = StringsKt.split(rawValue, new String[]{" to "}, false, 0);
        if (parts.size() == 2) {
            // Both parts go through Integer.parseInt, so a part such as "18 " or "abc" throws
            // NumberFormatException to the caller.
            this.lowerBound = Integer.parseInt((String) parts.get(0));
            this.upperBound = Integer.parseInt((String) parts.get(1));
        }
    }

    public final int getLowerBound() {
        return this.lowerBound;
    }

    public final int getUpperBound() {
        return this.upperBound;
    }

    public final void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }

    public final void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }
}
