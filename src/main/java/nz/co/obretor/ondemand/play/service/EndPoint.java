/*
 * Serializable description of a device push endpoint: token, endpoint ARN, app identity, OS and
 * app versions, model and manufacturer. The class has setters but no getters, so outside code
 * reads the values only through serialization or reflection. pushType and type start as "GCM" and
 * "android" and have no setters.
 */
package nz.co.obretor.ondemand.play.service;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class EndPoint implements Serializable {

    /**
     * The companion declares no members and its constructor is private, so this static field is
     * its single instance and adds no behaviour.
     */
    public static final EndPointCompanion Companion =
            new EndPointCompanion();
    @SerializedName("token")
    private String token;
    /**
     * With no setter for this field or type, instances built in code always carry these defaults.
     * Only Gson deserialization of incoming JSON can replace them.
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

    public final void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public final void setAppName(String appName) {
        this.appName = appName;
    }

    public final void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public final void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }

    public final void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setVersion(String version) {
        this.version = version;
    }


    public static final class EndPointCompanion {
        private EndPointCompanion() {
        }
    }
}
