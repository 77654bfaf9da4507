package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Device registration payload for push messaging. It has setters only, so it is built up and then
 * serialized.
 */
public final class EndPoint implements Serializable {

    public static final EndPointCompanion Companion =
            new EndPointCompanion();
    @SerializedName("token")
    private String token;
    /**
     * pushType and type have no setters, so these defaults are what gets sent.
     */
    @SerializedName("pushType")
    private String pushType = "GCM";
    @SerializedName("type")
    private String type = "android";
    @SerializedName("endpointArn")
    private String endpointArn;
    @SerializedName("appIdentifier")
    private String appIdentifier;
    @SerializedName("appName")
    private String appName;
    @SerializedName("version")
    private String version;
    @SerializedName("appVersion")
    private String appVersion;
    @SerializedName("model")
    private String model;
    @SerializedName("manufacturer")
    private String manufacturer;

    public final void setAppIdentifier(String str) {
        this.appIdentifier = str;
    }

    public final void setAppName(String str) {
        this.appName = str;
    }

    public final void setAppVersion(String str) {
        this.appVersion = str;
    }

    public final void setEndpointArn(String str) {
        this.endpointArn = str;
    }

    public final void setManufacturer(String str) {
        this.manufacturer = str;
    }

    public final void setModel(String str) {
        this.model = str;
    }

    public final void setToken(String str) {
        this.token = str;
    }

    public final void setVersion(String str) {
        this.version = str;
    }


    /**
     * Holds no members and cannot be built outside this class.
     */
    public static final class EndPointCompanion {
        private EndPointCompanion() {
        }
    }
}
