/*
 * Holds a version-status response read by Gson: whether this app version is disabled, a message to
 * show, and a store link that resolveStoreUrl replaces with a built URI when it is absent.
 */
package nz.co.obretor.ondemand.legacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

public final class AppVersionStatus implements Serializable {

    @SerializedName("disabled")
    private boolean disabled;
    @SerializedName("message")
    private String message;
    @SerializedName("storeUrl")
    private String storeUrl;

    public final boolean getDisabled() {
        return this.disabled;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String resolveStoreUrl(String packageId) {
        String url = this.storeUrl;
        // An empty storeUrl is treated like null, so "" also falls through to the market: URI
        // built from packageId.
        if (url != null && (!(url.length() > 0))) {
            url = null;
        }
        // Falls back to the Play Store listing when no store URL was supplied
        if (url == null) {
            return String.format(Locale.ENGLISH, "market://details?id=%s", packageId);
        }
        return url;
    }
}
