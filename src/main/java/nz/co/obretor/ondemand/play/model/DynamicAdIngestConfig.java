/*
 * Carries dynamic ad settings read from JSON: two on/off flags, an encoded parameter string and a
 * slot name.
 */
package nz.co.obretor.ondemand.play.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class DynamicAdIngestConfig implements Serializable {
    /**
     * Both flags are boxed Booleans, so a key that is missing from the JSON leaves null rather
     * than false. Callers that unbox them must check for null first.
     */
    @SerializedName("clientSideReporting")
    private Boolean clientSideReporting;
    @SerializedName("enableDynamicAds")
    private Boolean enableDynamicAds;
    /**
     * Kept as the raw encoded string; nothing here decodes it.
     */
    @SerializedName("encodedCustParams")
    private String encodedCustParams;
    @SerializedName("slotName")
    private String slotName;

    public final Boolean getClientSideReporting() {
        return this.clientSideReporting;
    }

    public final Boolean getEnableDynamicAds() {
        return this.enableDynamicAds;
    }

    public final String getEncodedCustParams() {
        return this.encodedCustParams;
    }

    public final String getSlotName() {
        return this.slotName;
    }

    public final void setClientSideReporting(Boolean clientSideReporting) {
        this.clientSideReporting = clientSideReporting;
    }

    public final void setEnableDynamicAds(Boolean enableDynamicAds) {
        this.enableDynamicAds = enableDynamicAds;
    }

    public final void setEncodedCustParams(String encodedCustParams) {
        this.encodedCustParams = encodedCustParams;
    }

    public final void setSlotName(String slotName) {
        this.slotName = slotName;
    }
}
