package com.brightcove.ssai.ui;

import androidx.annotation.NonNull;

/**
 * Interface definition for a callback to when {@link AdOverlayConfig} changes.
 */
public interface AdOverlayConfigListener {

    /**
     * Called when {@link AdOverlayConfig} changes.
     *
     * @param adOverlayConfig the new config.
     */
    void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig);
}
