/*
 * Content rating from JSON: a classification plus advisory warning strings. ratingString combines
 * the two into one display string, except for "live" or missing classifications.
 */
package nz.co.obretor.ondemand.play.model.graphql;

import kotlin.text.StringsKt;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import kotlin.collections.CollectionsKt;


public final class RatingData implements Serializable {
    @SerializedName("classification")
    private String classification;

    @SerializedName("advisoryWarnings")
    private List<String> advisoryWarnings;

    public final List<String> getAdvisoryWarnings() {
        return this.advisoryWarnings;
    }

    public final String getClassification() {
        return this.classification;
    }

    public final String ratingString() {
        String rating = null;
        String classification = this.classification;
        // A "live" classification in any letter case yields null. The repeated check inside the
        // next block gives the same result.
        if (classification != null && StringsKt.equals(classification, "live", true)) {
            return rating;
        }
        if (classification != null) {
            if (StringsKt.equals(classification, "live", true)) {
                return rating;
            }
            // Underscores are removed, then surrounding whitespace trimmed: "PG_13 " becomes
            // "PG13".
            String trimmed = StringsKt.trim((CharSequence) StringsKt.replace(classification, "_", "", false)).toString();
            List<String> advisoryWarnings = this.getAdvisoryWarnings();
            if (advisoryWarnings != null) {
                // Joins the warnings with an empty separator, prefix and postfix, and no limit
                // (-1). ["V","L"] gives "VL", so classification "M" returns "MVL".
                rating = CollectionsKt.joinToString(advisoryWarnings, "", "", "", -1, "...", null);
            }

            // With null warnings nothing is appended, and the result is just the trimmed
            // classification.
            return trimmed + (rating != null ? rating : "");
        }
        // A null classification returns null even when warnings exist.
        return null;
    }

    public final void setAdvisoryWarnings(List<String> advisoryWarnings) {
        this.advisoryWarnings = advisoryWarnings;
    }

    public final void setClassification(String classification) {
        this.classification = classification;
    }
}
