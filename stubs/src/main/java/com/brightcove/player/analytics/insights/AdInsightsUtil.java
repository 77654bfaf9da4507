// Stand-in for the player SDK's ad analytics helpers.
package com.brightcove.player.analytics.insights;

import android.view.View;

public final class AdInsightsUtil {
    private AdInsightsUtil() {
    }

    public static boolean isAdDisplayContainerShown(View adView) {
        return adView != null && adView.isShown();
    }

    public static double millisToSeconds(long millis) {
        return millis / 1000.0;
    }
}
