package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import q1.g_2;

public final class NielsenDcrConfig {
    /**
     * Read from the JSON key androidAppId, not from appId.
     */
    @SerializedName("androidAppId")
    private final String appId;

    public NielsenDcrConfig(String str) {
        g_2.e(str, "appId");
        this.appId = str;
    }

    public final String getAppId() {
        return this.appId;
    }
}
