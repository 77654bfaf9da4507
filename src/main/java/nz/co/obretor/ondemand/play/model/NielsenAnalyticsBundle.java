/*
 * An analytics bundle that carries video metadata as string pairs, read from the JSON key
 * videoMetadata.
 */
package nz.co.obretor.ondemand.play.model;

import nz.co.obretor.ondemand.common.model.BaseAnalyticsBundle;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NielsenAnalyticsBundle extends BaseAnalyticsBundle {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Not final, so an assignment anywhere changes the value for every reader.
     */
    public static String TYPE = "nielsen";
    @SerializedName("videoMetadata")
    private Map<String, String> videoMetadata;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final Map<String, String> getVideoMetadata() {
        return this.videoMetadata;
    }

    public final void setVideoMetadata(Map<String, String> videoMetadata) {
        this.videoMetadata = videoMetadata;
    }
}
