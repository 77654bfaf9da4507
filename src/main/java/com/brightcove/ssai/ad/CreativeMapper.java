/*
 * Turns the parsed VAST creatives of one ad into a Creative. apply picks the linear creative and
 * maps its timing, tracking events and video clicks, then maps the companion ads using that
 * linear's start, end and skip offset. Companions are considered only when a linear creative was
 * found; otherwise the result wraps CreativeType.UNSUPPORTED with no companions. The payload
 * length given at construction caps the linear's end position, and durations and offsets arrive in
 * microseconds and are divided by 1000 to get milliseconds.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.iabparser.vast.BaseClick;
import com.brightcove.iabparser.vast.ClickTracking;
import com.brightcove.iabparser.vast.Companion;
import com.brightcove.iabparser.vast.CompanionAds;
import com.brightcove.iabparser.vast.CompanionClickTracking;
import com.brightcove.iabparser.vast.CustomClick;
import com.brightcove.iabparser.vast.Linear;
import com.brightcove.iabparser.vast.Tracking;
import com.brightcove.iabparser.vast.VideoClicks;
import com.brightcove.player.util.collection.Multimap;
import com.brightcove.player.util.functional.Function2;
import com.brightcove.ssai.tracking.TrackingEvent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Processes a {@link List} of VAST {@code <Creative>} elements reified as
 * {@link com.brightcove.iabparser.vast.Creative}s into an internal {@link Creative}.
 */
@SuppressWarnings("WeakerAccess")
class CreativeMapper implements Function2<List<com.brightcove.iabparser.vast.Creative>,
        Long, Creative> {

    @SuppressWarnings("unused")
    private static final String TAG = "CreativeMapper";

    /**
     * Upper bound applied to a linear creative's absolute end position in mapLinear.
     */
    private final long mPayloadLength;

    public CreativeMapper(long payloadLength) {
        mPayloadLength = payloadLength;
    }

    @Nullable
    private CompanionAds findCompanionAds(@NonNull List<com.brightcove.iabparser.vast.Creative>
                                                  vastCreatives) {
        // The loop does not stop at a match, so when several COMPANION_ADS creatives exist the
        // last one wins.
        CompanionAds companionAds = null;
        for (com.brightcove.iabparser.vast.Creative creative : vastCreatives) {
            if (creative.getType() == com.brightcove.iabparser.vast.Creative.Type.COMPANION_ADS) {
                companionAds = creative.getCompanionAds();
            }
        }
        return companionAds;
    }

    @Nullable
    private Linear findLinearCreative(@NonNull List<com.brightcove.iabparser.vast.Creative>
                                              vastCreatives) {
        // As with companions, the last LINEAR creative in the list is returned; null if there is
        // none.
        Linear linear = null;
        for (com.brightcove.iabparser.vast.Creative creative : vastCreatives) {
            if (creative.getType() == com.brightcove.iabparser.vast.Creative.Type.LINEAR) {
                linear = creative.getLinear();
            }
        }
        return linear;
    }

    @NonNull
    private Click mapClick(@NonNull Click.Type clickType, @NonNull BaseClick baseClick) {
        // Keeps the parsed element's id and its text as a URI, tagged with the given click type.
        return new ClickBase(clickType, baseClick.getId(), baseClick.getTextAsUri());
    }

    private CreativeType mapCompanion(@NonNull Companion companion, long absoluteStartPosition,
                                      long absoluteEndPosition, long skipOffset) {
        // The static resource is read without a null check; mapCompanionAds only calls this for
        // companions that have one.
        return CreativeTypes.createCompanion(absoluteStartPosition, absoluteEndPosition, skipOffset,
                companion.getStaticResource().getTextAsUri(),
                mapTrackingEvents(companion.getTrackingEvents()), mapCompanionClicks(companion),
                companion);
    }

    @NonNull
    private List<CreativeType<?>> mapCompanionAds(@NonNull CompanionAds companionAds,
                                                  @NonNull CreativeType<?> otherCreative) {
        List<Companion> companions = companionAds.getCompanionList();
        // Stays the immutable empty list when the element has no companions, either null or empty,
        // so callers must not add to the result.
        List<CreativeType<?>> creativeTypes = Collections.emptyList();
        if (companions != null && !companions.isEmpty()) {
            creativeTypes = new ArrayList<>();
            for (Companion companion : companions) {
                // Exclude any companions with no static resource element.
                if (companion.getStaticResource() != null) {
                    // Companions take their start, end and skip offset from the linear creative
                    // they accompany rather than from their own element.
                    creativeTypes.add(mapCompanion(companion,
                            otherCreative.getAbsoluteStartPosition(),
                            otherCreative.getAbsoluteEndPosition(),
                            otherCreative.getSkipOffset()));
                }
            }
        }
        return creativeTypes;
    }

    @Nullable
    private CreativeClicks mapCompanionClicks(@NonNull Companion companion) {
        // Null unless the companion has a click-through URI; tracking entries are ignored in that
        // case too.
        CreativeClicks clicks = null;
        URI companionClickThroughUri = companion.getCompanionClickThroughAsUri();
        if (companionClickThroughUri != null) {
            Click clickThrough =
                    new ClickBase(Click.Type.CLICK_THROUGH, null, companionClickThroughUri);
            List<Click> clickTracking = new ArrayList<>();
            for (CompanionClickTracking tracking : companion.getCompanionClickTrackingList()) {
                // Null entries in the tracking list are skipped.
                if (tracking != null) {
                    clickTracking.add(mapClick(Click.Type.CLICK_TRACKING, tracking));
                }
            }
            clicks = CreativeClicks.createCompanionClicks(clickThrough, clickTracking);
        }
        return clicks;
    }

    private CreativeType mapLinear(Linear linear, long absoluteStartPosition) {
        // Integer division truncates, so 1,500 µs becomes 1 ms.
        long duration = linear.getDurationUs() / 1000; // to millis
        long skipOffset = linear.getSkipoffsetAsPosition();
        // Null when the linear creative has no click-through.
        CreativeClicks creativeClicks = mapVideoClicks(linear.getVideoClicks());
        // Ensure we don't fall past the asset's actual length.
        long absoluteEndPosition = absoluteStartPosition + duration;
        // Example: a duration of 15,000,000 µs becomes 15,000 ms. With a start of 10,000 the end
        // is 25,000, and with a payload length of 20,000 it is clamped to 20,000.
        if (absoluteEndPosition > mPayloadLength) {
            absoluteEndPosition = mPayloadLength;
        }
        return CreativeTypes.createLinear(absoluteStartPosition, absoluteEndPosition, skipOffset,
                mapTrackingEvents(linear.getTrackingEvents()), creativeClicks, linear);
    }

    @NonNull
    private Multimap<TrackingType, TrackingEvent> mapTrackingEvents(@NonNull List<Tracking>
                                                                            vastTrackingEvents) {
        // Several events can share one tracking type, so they are grouped in a multimap rather
        // than a plain map.
        Multimap<TrackingType, TrackingEvent> trackingEvents = new Multimap<>();
        for (Tracking tracking : vastTrackingEvents) {
            TrackingType mappedEvent = mapTrackingType(tracking.getEventAsEnum());
            // Events without a URI are dropped whatever their type. Types with no mapping are
            // still stored, under TrackingType.UNSUPPORTED.
            if (tracking.getTextAsUri() != null) {
                if (mappedEvent == TrackingType.PROGRESS) {
                    // Progress events whose offset is -1 are dropped. Otherwise the offset is
                    // converted to milliseconds, for example 5,000,000 µs becomes 5,000 ms.
                    if (tracking.getOffsetUs() != -1) {
                        trackingEvents.put(mappedEvent,
                                TrackingEvent.create(tracking.getTextAsUri(),
                                        tracking.getOffsetUs() / 1000, tracking)); // to millis
                    }
                } else {
                    // Non-progress events are stored without an offset.
                    trackingEvents.put(mappedEvent, TrackingEvent.create(tracking.getTextAsUri(),
                            tracking));
                }
            }
        }
        return trackingEvents;
    }

    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    private TrackingType mapTrackingType(Tracking.Type vastTrackingType) {
        // Any VAST tracking type not listed in the switch stays UNSUPPORTED.
        TrackingType mappedEvent = TrackingType.UNSUPPORTED;
        switch (vastTrackingType) {
            case CREATIVE_VIEW:
                mappedEvent = TrackingType.CREATIVE_VIEW;
                break;
            case START:
                mappedEvent = TrackingType.START;
                break;
            case FIRST_QUARTILE:
                mappedEvent = TrackingType.FIRST_QUARTILE;
                break;
            case MIDPOINT:
                mappedEvent = TrackingType.MIDPOINT;
                break;
            case THIRD_QUARTILE:
                mappedEvent = TrackingType.THIRD_QUARTILE;
                break;
            case COMPLETE:
                mappedEvent = TrackingType.COMPLETE;
                break;
            case PROGRESS:
                mappedEvent = TrackingType.PROGRESS;
                break;
            case PAUSE:
                mappedEvent = TrackingType.PAUSE;
                break;
            case RESUME:
                mappedEvent = TrackingType.RESUME;
                break;
            case SKIP:
                mappedEvent = TrackingType.SKIP;
                break;
            case FULLSCREEN:
                mappedEvent = TrackingType.FULLSCREEN;
                break;
            case EXIT_FULLSCREEN:
                mappedEvent = TrackingType.EXIT_FULLSCREEN;
                break;
        }
        return mappedEvent;
    }

    @Nullable
    private CreativeClicks mapVideoClicks(@Nullable VideoClicks videoClicks) {
        CreativeClicks clicks = null;
        // Without a click-through there is no CreativeClicks at all, even if click-tracking or
        // custom clicks are present.
        if (videoClicks != null && videoClicks.getClickThrough() != null) {
            Click videoClickThrough =
                    mapClick(Click.Type.CLICK_THROUGH, videoClicks.getClickThrough());
            List<Click> clickTracking = new ArrayList<>();
            for (ClickTracking tracking : videoClicks.getClickTrackingList()) {
                if (tracking != null) {
                    clickTracking.add(mapClick(Click.Type.CLICK_TRACKING, tracking));
                }
            }
            List<Click> customClicks = new ArrayList<>();
            // Null custom clicks are skipped the same way as null tracking entries.
            for (CustomClick customClick : videoClicks.getCustomClick()) {
                if (customClick != null) {
                    customClicks.add(mapClick(Click.Type.CUSTOM_CLICK, customClick));
                }
            }
            clicks = CreativeClicks.createVideoClicks(videoClickThrough, clickTracking,
                    customClicks);
        }
        return clicks;
    }

    @Override
    @NonNull
    public Creative apply(@NonNull List<com.brightcove.iabparser.vast.Creative> vastCreatives,
                          @NonNull Long absoluteStartPosition) {
        // Starts as the UNSUPPORTED sentinel. The identity check below relies on mapLinear never
        // returning that instance, since it always builds a new one.
        CreativeType<?> creativeType = CreativeType.UNSUPPORTED;
        Linear linear = findLinearCreative(vastCreatives);
        List<CreativeType<?>> companionCreativeTypes = Collections.emptyList();
        if (linear != null) {
            creativeType = mapLinear(linear, absoluteStartPosition);
        }
        // Guards companion mapping so companions are never attached without a linear creative to
        // take their timing from.
        if (creativeType != CreativeType.UNSUPPORTED) {
            CompanionAds companionAds = findCompanionAds(vastCreatives);
            if (companionAds != null) {
                companionCreativeTypes = mapCompanionAds(companionAds, creativeType);
            }
        }
        // With no linear creative this yields a Creative whose main creative is the sentinel and
        // whose companion list is empty, so its positions and duration read -1.
        return Creatives.create(creativeType, companionCreativeTypes);
    }

}
