/*
 * Turns one VAST ad into a linear Ad that starts at a given absolute time, or into the shared
 * invalid Ad. apply reads the InLine element and defaults a missing id, title or ad system to an
 * empty string. It then gathers ad-level impression and error tracking and hands the creative list
 * to Creatives.create, using one CreativeMapper that is reused across calls.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import com.brightcove.iabparser.vast.Impression;
import com.brightcove.iabparser.vast.InLine;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.List;

/**
 * Maps a VAST Ad element into an {@link Ad}, in a one-to-one relationship.
 */
class AdMapper implements Function2<com.brightcove.iabparser.vast.Ad, Long, com.brightcove.ssai.ad.Ad> {

    /**
     * Built once per mapper from the payload length and reused for every ad mapped.
     */
    private final CreativeMapper mCreativeMapper;


    public AdMapper(long payloadLength) {
        mCreativeMapper = new CreativeMapper(payloadLength);
    }


    @NonNull
    private Multimap<Ad.TrackingType, TrackingEvent> mapTrackingEvents(@NonNull InLine inLine) {
        // Impressions without a parsable URI are skipped, and the error URI, if present, becomes a
        // single ERROR event.
        List<Impression> impressionList = inLine.getImpressionList();
        Multimap<com.brightcove.ssai.ad.Ad.TrackingType, TrackingEvent> trackingEvents = new Multimap<>();
        for (Impression impression : impressionList) {
            if (impression.getTextAsUri() == null) {
                continue;
            }
            TrackingEvent event = TrackingEvent.create(impression.getTextAsUri(), impression);
            trackingEvents.put(com.brightcove.ssai.ad.Ad.TrackingType.IMPRESSION, event);
        }
        URI errorAsUri = inLine.getErrorAsUri();
        if (errorAsUri != null) {
            trackingEvents.put(com.brightcove.ssai.ad.Ad.TrackingType.ERROR, TrackingEvent.create(errorAsUri, inLine.getError()));
        }
        return trackingEvents;
    }


    @NonNull
    @Override
    public com.brightcove.ssai.ad.Ad apply(@NonNull com.brightcove.iabparser.vast.Ad rawAd, @NonNull Long absoluteStartTime) throws Exception {
        // Only InLine ads are mapped; any other type throws, and the exception propagates out of
        // AdBreakMapper.apply.
        if (rawAd.getType() != com.brightcove.iabparser.vast.Ad.Type.IN_LINE) {
            throw new InvalidVMAPException("non-InLine adType is not supported");
        }
        // Default value for ID since this field is not required.
        InLine inLine = rawAd.getInLine();
        String id = rawAd.getId() == null ? "" : rawAd.getId();
        String title = inLine.getAdTitle() == null ? "" : inLine.getAdTitle();
        String system = inLine.getAdSystem() != null ? inLine.getAdSystem() : "";
        Multimap<com.brightcove.ssai.ad.Ad.TrackingType, TrackingEvent> trackingEvents = mapTrackingEvents(inLine);
        List<com.brightcove.iabparser.vast.Creative> creatives = inLine.getCreatives();
        if (creatives != null && !creatives.isEmpty()) {
            // The creative id and ad id come from the first creative only, even when several are
            // present.
            String creativeId = creatives.get(0).getId();
            String adId = creatives.get(0).getAdId();

            Creative creativeType = Creatives.create(absoluteStartTime, creatives, mCreativeMapper);
            // Non-linear creatives, and empty or missing creative lists, yield Ads.invalid(),
            // which AdBreakMapper drops via Ads.isValid.
            if (creativeType.isLinear()) {
                return Ads.create(id, title, system, creativeType, trackingEvents, rawAd, creativeId, adId);
            }
        }
        return Ads.invalid();
    }

}
