/*
 * Converts one parsed VMAP ad break into an AdBreak placed on the absolute payload timeline in
 * milliseconds. The mapper is built once with the content and payload lengths. apply resolves the
 * break id, converts the microsecond offset and duration, fixes the absolute start and a capped
 * end, then maps each VAST ad in sequence order through an AdMapper. Valid ads are laid back to
 * back from the break start. A missing AdSource, VAST data or VAST element raises
 * InvalidVMAPException, and any exception AdMapper throws aborts the whole break.
 */
package com.brightcove.ssai.ad;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vast.VAST;
import com.brightcove.iabparser.vmap.AdSource;
import com.brightcove.iabparser.vmap.VASTAdData;
import com.brightcove.iabparser.vmap.VASTData;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * A function that translates a VMAP {@link com.brightcove.iabparser.vmap.AdBreak} into a {@link AdBreak} instance.
 * Note: returned bookmarks must already be represented in absolute bookmarks within the context of a well-formed ad
 * hierarchy.
 */
public class AdBreakMapper implements Function2<com.brightcove.iabparser.vmap.AdBreak, Long, AdBreak> {

    /**
     * Used as the break position when the time offset is the end-of-content marker.
     */
    private final long mContentLength;
    /**
     * Upper bound for every break end; also handed to each AdMapper.
     */
    private final long mPayloadLength;


    public AdBreakMapper(long contentLength, long payloadLength) {
        this.mContentLength = contentLength;
        this.mPayloadLength = payloadLength;
    }


    @NonNull
    @Override
    public AdBreak apply(@NonNull com.brightcove.iabparser.vmap.AdBreak vmapAdBreak, @NonNull Long absoluteOffsetValue) throws Exception {
        // The break id falls back to the AdSource id, then to an empty string, so AdBreak never
        // receives a null id.
        String id = vmapAdBreak.getBreakId() == null ? "" : vmapAdBreak.getBreakId();
        AdSource adSource = vmapAdBreak.getAdSource();
        if (TextUtils.isEmpty(id)) {
            id = adSource != null && adSource.getId() != null ? adSource.getId() : "";
        }
        // Microseconds become milliseconds by integer division, so 30,000,000 us becomes 30000 ms
        // and any sub-millisecond remainder is dropped.
        long duration = vmapAdBreak.getDurationUs() / 1000;
        // Note: "100%" value indicates that this break is hinted to happen
        // at the end of the actual rendering period.
        long position = vmapAdBreak.getTimeOffsetUs() == Long.MAX_VALUE ?
                                                mContentLength :
                                                vmapAdBreak.getTimeOffsetUs() / 1000;
        // Calculating the absolute offset in milliseconds.
        // An exception is considered for a position based break which states
        // for a time in the actual content rendering otherwise.
        long absoluteStartPosition = vmapAdBreak.getOffsetType().equals(com.brightcove.iabparser.vmap.AdBreak.OffsetType.POSITION) ?
                                                                                absoluteOffsetValue :
                                                                                absoluteOffsetValue + position;
        // The end is capped at the payload length: a start of 75000 (offset 60000 plus position
        // 15000) and a duration of 30000 give 105000, which becomes 100000 if the payload is
        // 100000 long.
        long absoluteEndPosition = absoluteStartPosition + duration > mPayloadLength ?
                                                                mPayloadLength :
                                                                absoluteStartPosition + duration;

        Deque<Ad> adList = new ArrayDeque<>();
        AdMapper adMapper = new AdMapper(mPayloadLength);
        if (adSource == null) {
            throw new InvalidVMAPException("AdBreak does not contain AdSource");
        }
        VASTData data = adSource.getVASTData();
        VASTAdData adData = adSource.getVASTAdData();
        if (data == null && adData == null) {
            throw new InvalidVMAPException("AdSource does not contain VASTData nor VASTAdData");
        }
        VAST vast = data != null ? data.getVAST() : adData.getVAST();
        if (vast == null) {
            throw new InvalidVMAPException("VASTData does not contain VAST");
        }
        List<com.brightcove.iabparser.vast.Ad> vastAdList = vast.getAdList();
        // Sorting by sequence number fixes the layout order of the ads, and Collections.sort is
        // stable, so ads with an equal sequence keep their parsed order.
        Collections.sort(vastAdList, new SortBySequenceId());
        // Each valid ad starts where the previous valid one ended, and ads mapped as invalid add
        // no time.
        long adAbsoluteTimeOffset = absoluteStartPosition;
        for (com.brightcove.iabparser.vast.Ad ad : vastAdList) {
            Ad apply = adMapper.apply(ad, adAbsoluteTimeOffset);
            if (Ads.isValid(apply)) {
                adList.add(apply);
                adAbsoluteTimeOffset += apply.getDuration();
            }
        }
        return AdBreak.create(id, absoluteStartPosition, absoluteEndPosition, adList);
    }


    /**
     * Orders VAST ads ascending by getSequenceAsInt, using explicit comparisons instead of
     * subtraction, which could overflow.
     */
    public class SortBySequenceId implements Comparator<com.brightcove.iabparser.vast.Ad> {

        private SortBySequenceId() {}

        @Override
        public int compare(com.brightcove.iabparser.vast.Ad a, com.brightcove.iabparser.vast.Ad b) {
            if (a.getSequenceAsInt() < b.getSequenceAsInt()) {
                return -1;
            } else if (a.getSequenceAsInt() > b.getSequenceAsInt()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

}
