// Stand-in for the open-measurement SDK (partner build; no registry serves it). A measurement
// service: not rebuilt; sessions keep their state and count their events, no script is run.
package com.iab.omid.library.brightcove.adsession;

import java.util.ArrayList;
import java.util.List;

public final class AdSessionContext {
    public final Partner partner;
    public final String omidJsScriptContent;
    public final List<VerificationScriptResource> verificationScriptResources;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, String omidJs, List<VerificationScriptResource> scripts,
                             String contentUrl, String customReferenceData) {
        this.partner = partner;
        this.omidJsScriptContent = omidJs;
        this.verificationScriptResources = new ArrayList<>(scripts);
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJs,
            List<VerificationScriptResource> scripts, String contentUrl, String customReferenceData) {
        if (partner == null || omidJs == null || scripts == null) {
            throw new IllegalArgumentException("Partner, script and resources must be given");
        }
        return new AdSessionContext(partner, omidJs, scripts, contentUrl, customReferenceData);
    }
}
