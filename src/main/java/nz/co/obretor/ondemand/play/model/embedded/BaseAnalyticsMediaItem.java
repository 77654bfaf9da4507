/*
 * Adds a Gson-mapped analytics list to the shared media item fields, so subclasses carry analytics
 * bundles alongside their display data.
 */
package nz.co.obretor.ondemand.play.model.embedded;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import nz.co.obretor.ondemand.common.model.AnalyticsBundle;

public class BaseAnalyticsMediaItem extends BaseMediaItem {

    @SerializedName("analytics")
    private List<? extends AnalyticsBundle> analytics;

    @SuppressWarnings("unchecked")
    public final List<AnalyticsBundle> getAnalytics() {
        // The cast is unchecked: the same list reference is returned, typed to the base element
        // type.
        return (List<AnalyticsBundle>) analytics;
    }

    public final void setAnalytics(List<? extends AnalyticsBundle> analytics) {
        this.analytics = analytics;
    }
}
