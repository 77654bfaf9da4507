/*
 * Maps one VMAP ad break at a given start position into the player's ad break model for live
 * streams. If the break's extensions hold an ad source placeholder, the break becomes a slate
 * whose length is the placeholder duration rounded to whole seconds. Otherwise, construction is
 * delegated to AdBreak.create with a general AdBreakMapper built from the stream duration.
 */
package com.brightcove.ssai.live;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.common.Extension;
import com.brightcove.iabparser.common.Extensions;
import com.brightcove.iabparser.ssai.AdSourcePlaceholder;
import com.brightcove.iabparser.vmap.AdBreak;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.ad.AdBreakMapper;

class TimedAdBreakMapper implements Function2<AdBreak, Long, com.brightcove.ssai.ad.AdBreak> {

    private static final long MILLISECONDS = 1000L;

    private final AdBreakMapper mAdBreakMapper;

    public TimedAdBreakMapper(long streamDuration) {
        mAdBreakMapper = new AdBreakMapper(streamDuration, Long.MAX_VALUE);
    }

    @NonNull
    @Override
    public com.brightcove.ssai.ad.AdBreak apply(@NonNull AdBreak adBreak,
            @NonNull Long startPosition) throws Exception {
        AdSourcePlaceholder adSourcePlaceholder = findAdSourcePlaceholder(adBreak);
        return adSourcePlaceholder != null
                ? createAdBreakWithAdSourcePlaceholder(adSourcePlaceholder, startPosition)
                : com.brightcove.ssai.ad.AdBreak.create(startPosition, adBreak, mAdBreakMapper);
    }

    @Nullable
    private AdSourcePlaceholder findAdSourcePlaceholder(@NonNull AdBreak adBreak) {
        Extensions extensions = adBreak.getExtensions();
        if (extensions != null) {
            // The first extension that carries a placeholder is used, and any later ones are
            // ignored.
            for (Extension extension : extensions.getExtensionList()) {
                AdSourcePlaceholder adSourcePlaceholder = extension.getAdSourcePlaceholder();
                if (adSourcePlaceholder != null) {
                    return adSourcePlaceholder;
                }
            }
        }
        return null;
    }

    @NonNull
    private com.brightcove.ssai.ad.AdBreak createAdBreakWithAdSourcePlaceholder(
            @NonNull AdSourcePlaceholder adSourcePlaceholder, long startPosition) {
        // For example, a 14600 ms placeholder becomes 14.6 after the float division, rounds to 15,
        // and gives a slate ending 15000 after startPosition, while 14400 ms gives 14000.
        return com.brightcove.ssai.ad.AdBreak.createSlate(startPosition, startPosition +
                Math.round((float) adSourcePlaceholder.getDurationMs() / MILLISECONDS) * MILLISECONDS);
    }

}
