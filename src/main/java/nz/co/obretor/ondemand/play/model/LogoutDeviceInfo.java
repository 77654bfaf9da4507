/*
 * Wraps the device token sent when logging a device out, serialized by Gson under deviceToken. The
 * constructor and the setter both reject null, so a token set through either is never null.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LogoutDeviceInfo {
    @SerializedName("deviceToken")
    private String deviceToken;

    public LogoutDeviceInfo(String deviceToken) {
        Intrinsics.checkNotNullParameter(deviceToken, "deviceToken");
        this.deviceToken = deviceToken;
    }

    public final String getDeviceToken() {
        return this.deviceToken;
    }

    public final void setDeviceToken(String deviceToken) {
        Intrinsics.checkNotNullParameter(deviceToken, "<set-?>");
        this.deviceToken = deviceToken;
    }
}
