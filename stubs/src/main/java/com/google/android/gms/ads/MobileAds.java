// Stand-in for the mobile-ads service's entry point (an ad service: not rebuilt). The registry
// serves 25.5.0 only without its ads-api part and 19.0.1 without the ad-manager API the app calls.
// It keeps the request configuration; nothing is initialised or fetched.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized;

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
