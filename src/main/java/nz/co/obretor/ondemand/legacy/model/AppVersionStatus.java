package nz.co.obretor.ondemand.legacy.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import q1.g_2;
import q1.k_2;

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
        // An empty URL is handled the same as a missing one.
        if (url != null && (!(url.length() > 0))) {
            url = null;
        }
        // Falls back to the Play Store listing when no store URL was supplied
        if (url == null) {
            k_2 companion = k_2.a;
            String format = String.format(Locale.ENGLISH, "market://details?id=%s", Arrays.copyOf(new Object[]{packageId}, 1));
            g_2.d(format, "java.lang.String.format(locale, format, *args)");
            return format;
        }
        return url;
    }
}
