// Stand-in for the open-measurement SDK (partner build; no registry serves it). A measurement
// service: not rebuilt; sessions keep their state and count their events, no script is run.
package com.iab.omid.library.brightcove.adsession;

import java.net.URL;

/**
 * Holds vendor key, script URL and parameters; factories throw IllegalArgumentException on a
 * missing one, and the URL-only form leaves key and parameters null.
 */
public final class VerificationScriptResource {
    private final String vendorKey;
    private final URL resourceUrl;
    private final String verificationParameters;

    private VerificationScriptResource(String vendorKey, URL resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    public static VerificationScriptResource createVerificationScriptResourceWithoutParameters(URL url) {
        if (url == null) {
            throw new IllegalArgumentException("URL is null");
        }
        return new VerificationScriptResource(null, url, null);
    }

    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, URL url, String parameters) {
        if (vendorKey == null || vendorKey.isEmpty() || url == null || parameters == null || parameters.isEmpty()) {
            throw new IllegalArgumentException("Vendor key, URL and parameters must be given");
        }
        return new VerificationScriptResource(vendorKey, url, parameters);
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public URL getResourceUrl() {
        return resourceUrl;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }
}
