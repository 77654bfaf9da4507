/*
 * Callback that is handed a tracking config after a change.
 */
package com.brightcove.ssai.tracking;

import androidx.annotation.NonNull;

public interface TrackingConfigListener {
    void onTrackingConfigChanged(@NonNull TrackingConfig trackingConfig);
}
