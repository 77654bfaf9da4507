// Stand-in for the mobile-ads mediation adapter class, used as the key of network extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
