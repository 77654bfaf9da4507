/*
 * Immutable holder for a creative's click-through, click-tracking clicks and custom clicks, tagged
 * with the ad type they belong to. Instances come only from two static factories: companion clicks
 * always get type COMPANION and an empty custom list, and video clicks get type LINEAR.
 */
package com.brightcove.ssai.ad;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents the click elements of a linear or companion {@code <Creative>} element.
 */
public class CreativeClicks {

    @NonNull
    private final Ad.Type mAdType;
    @NonNull
    private final Click mClickThrough;
    @NonNull
    private final List<Click> mClickTrackingList;
    @NonNull
    private final List<Click> mCustomClickList;

    private CreativeClicks(@NonNull Ad.Type adType,
                           @NonNull Click clickThrough,
                           @NonNull List<Click> clickTrackingList,
                           @NonNull List<Click> customClickList) {
        mAdType = adType;
        mClickThrough = clickThrough;
        // Copying both lists means later changes to the caller's lists do not alter this object.
        mClickTrackingList = new ArrayList<>(clickTrackingList);
        mCustomClickList = new ArrayList<>(customClickList);
    }

    /**
     * Used by CreativeMapper when a companion has a click-through URI.
     */
    public static CreativeClicks createCompanionClicks(@NonNull Click clickThrough,
                                                       @NonNull List<Click> clickTrackingList) {
        return new CreativeClicks(Ad.Type.COMPANION, clickThrough, clickTrackingList,
                Collections.<Click>emptyList());
    }

    public static CreativeClicks createVideoClicks(@NonNull Click clickThrough,
                                                   @NonNull List<Click> clickTrackingList,
                                                   @NonNull List<Click> customClickList) {
        return new CreativeClicks(Ad.Type.LINEAR, clickThrough, clickTrackingList, customClickList);
    }

    @NonNull
    public Ad.Type getAdType() {
        return mAdType;
    }

    @NonNull
    public Click getClickThrough() {
        return mClickThrough;
    }

    @NonNull
    public List<Click> getClickTrackingList() {
        // Read-only view, so attempts to add or remove throw UnsupportedOperationException.
        return Collections.unmodifiableList(mClickTrackingList);
    }

    @NonNull
    public List<Click> getCustomClickList() {
        return Collections.unmodifiableList(mCustomClickList);
    }
}
