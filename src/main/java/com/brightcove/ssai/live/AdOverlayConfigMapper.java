/*
 * Turns the client options from a VMAP player extension into an overlay configuration. It copies
 * three show flags: remaining ad count, remaining ad-break time and remaining ad time. Each call
 * builds a new configuration.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.ssai.ClientOptions;
import com.brightcove.player.util.functional.Function;
import com.brightcove.ssai.ui.AdOverlayConfig;

class AdOverlayConfigMapper implements Function<ClientOptions, AdOverlayConfig> {

    public AdOverlayConfigMapper() {}

    @NonNull
    @Override
    public AdOverlayConfig apply(@NonNull ClientOptions clientOptions) {
        return new AdOverlayConfig.Builder()
                .setNumberOfRemainingAdsEnabled(clientOptions.getShowNumberOfRemainingAds())
                .setRemainingAdBreakDurationEnabled(clientOptions.getShowAdBreakRemainingTime())
                .setRemainingAdDurationEnabled(clientOptions.getShowAdRemainingTime())
                .build();
    }

}
