/*
 * Holds an analytics event for Gson: a name, an event string, and a map from integer dimension
 * index to value.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class GoogleAnalyticsBundle extends BaseAnalyticsBundle implements AnalyticsEventBundle {
    @SerializedName("dimensions")
    private Map<Integer, String> dimensions;
    /**
     * Defaults to the empty string, and setEvent rejects null, so getEvent returns a non-null
     * value for objects built in code.
     */
    @SerializedName("event")
    private String event = "";
    @SerializedName("name")
    private String name;

    public final Map<Integer, String> getDimensions() {
        return this.dimensions;
    }

    @Override
    public String getEvent() {
        return this.event;
    }

    public final String getName() {
        return this.name;
    }

    public final void setDimensions(Map<Integer, String> dimensions) {
        this.dimensions = dimensions;
    }

    @Override
    public void setEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "<set-?>");
        this.event = event;
    }

    public final void setName(String name) {
        this.name = name;
    }
}
