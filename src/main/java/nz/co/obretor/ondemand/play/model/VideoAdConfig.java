/*
 * Holds the advertising settings for a video: the ad server URL, an AdConfig whose id is chosen by
 * the BuildConfig.standard flag, and a raw query string of server-side ad insertion parameters.
 * getAdvertisingForSSAI builds a new Advertising object from that string on each call, so a value
 * stored through setSsaiParams is seen on the next call.
 */
package nz.co.obretor.ondemand.play.model;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import config.BuildConfig;

public final class VideoAdConfig implements Serializable {
    @SerializedName("adServerUrl")
    private String adServerUrl;

    @SerializedName("adConfig")
    private AdConfig adConfig;

    @SerializedName("ssaiParams")
    private String ssaiParams;

    private String adConfigId;

    public final AdConfig getAdConfig() {
        return adConfig;
    }

    public final String getAdConfigId() {
        // When BuildConfig.standard is true the standard id of adConfig is returned, otherwise its
        // open-measurement id; the result is null whenever adConfig is null.
        return BuildConfig.standard ? (adConfig == null ? null : adConfig.getStandard()) : (adConfig == null ? null : adConfig.getOpenMeasurementSupported());
    }

    public final String getAdServerUrl() {
        return adServerUrl;
    }

    /**
     * Splits the ssaiParams query. slotname or slotName becomes the ad unit path. cust_params is
     * parsed as its own query into custom params. Every other key goes to
     * targeting. Returns null when ssaiParams is null or empty. For example,
     * "slotname=/a/b&pos=pre&cust_params=k%3Dv%26x%3Dy" gives path "/a/b", targeting {pos=pre} and
     * custom {k=v, x=y}.
     */
    public final Advertising getAdvertisingForSSAI() throws UnsupportedEncodingException {
        if (ssaiParams == null || ssaiParams.length() == 0) return null;
        // The dummy scheme and path give Uri a full URI to parse, so the parameters can be read
        // with getQueryParameter, which percent-decodes each value.
        Uri uri = Uri.parse("params:///path?" + ssaiParams);
        Advertising advertising = new Advertising();

        Map<String, String> params = new HashMap<>();

        for(String name : uri.getQueryParameterNames()) {
            if("cust_params".equals(name)) {
                // The decoded cust_params value is itself a query string, so it is wrapped in the
                // same dummy URI and parsed a second time.
                Uri custUri = Uri.parse("params:///path?" + uri.getQueryParameter(name));
                Map<String, String> custParams = new HashMap<>();
                for(String custName : custUri.getQueryParameterNames()) {
                    String value = custUri.getQueryParameter(custName);
                    // Null values are stored as the empty string, so the custom map and the
                    // targeting map hold only non-null values.
                    custParams.put(custName, value == null ? "" : value);
                }
                advertising.setCustomParams(custParams);
            } else if(!("slotname".equals(name) || "slotName".equals(name))) {
                String value = uri.getQueryParameter(name);
                params.put(name, value == null ? "" : value);
            } else {
                // If both slotname and slotName are present, whichever comes later in the
                // iteration sets the path.
                advertising.setAdUnitPath(uri.getQueryParameter(name));
            }
        }
        // Targeting is always set, possibly to an empty map, whereas custom params and the ad unit
        // path are set only when their keys are present.
        advertising.setTargeting(params);

        return advertising;
    }

    public final String getSsaiParams() {
        return ssaiParams;
    }

    public final void setAdConfig(AdConfig adConfig) {
        this.adConfig = adConfig;
    }

    public final void setAdConfigId(String adConfigId) {
        this.adConfigId = adConfigId;
    }

    public final void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    public final void setSsaiParams(String ssaiParams) {
        this.ssaiParams = ssaiParams;
    }
}
