/*
 * Holds one app id, stored in the field appId but read and written in JSON as androidAppId; the
 * constructor rejects null.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class NielsenDcrConfig {
    @SerializedName("androidAppId")
    private final String appId;

    public NielsenDcrConfig(String appId) {
        Intrinsics.checkNotNullParameter(appId, "appId");
        this.appId = appId;
    }

    public final String getAppId() {
        return this.appId;
    }
}
