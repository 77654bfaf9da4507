/*
 * Picks one playable source for a Video: DASH first, then HLS sources tagged with ext_x_version 5,
 * then 4, then any HLS source. Each tier calls findSourceByType, which accepts only sources that
 * carry a vmap property. selectSource throws NoSourceFoundException when the map of collections is
 * empty or when every tier finds nothing.
 */
package com.brightcove.ssai.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.ErrorUtil;

import java.util.Map;

/**
 * Selects a single source from the source collection based on preferred delivery type and the ext-x-version if HLS.
 * @noextend
 */
public class SSAISourceSelector implements SourceSelector {

    /**
     * @noinspection SameParameterValue
     */
    @Nullable private Source findSourceByType(
            @Nullable SourceCollection sourceCollection,
            @NonNull DeliveryType deliveryType,
            @Nullable String extXVersion) {
        // Returns null for a missing collection, which happens when the video has no entry for the
        // delivery type.
        Source result = null;
        if (sourceCollection == null) {
            return result;
        }
        boolean matchExtXVersion = extXVersion != null;
        for (Source source : sourceCollection.getSources()) {
            Map<String,Object> properties = source.getProperties();
            boolean matches = true;
            // The version filter applies to HLS only, so a DASH call ignores extXVersion. The
            // stored property must equal the given string.
            if (matchExtXVersion && deliveryType == DeliveryType.HLS) {
                Object version = properties.get("ext_x_version");
                if (version == null || !version.equals(extXVersion)) {
                    matches = false;
                }
            }
            if (matches) {
                Object vmap = properties.get("vmap");
                // Sources without vmap are never chosen. The first vmap source is kept, but a
                // later vmap source with an https URL replaces it and ends the scan. Example: http
                // A, https B and https C, all with vmap, give B.
                if (vmap != null) {
                    if (result == null) {
                        result = source;
                    } else if (source.getUrl().startsWith("https")) {
                        result = source;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    @NonNull
    public Source selectSource(@NonNull Video video) throws NoSourceFoundException
    {
        // A null video raises IllegalArgumentException rather than NoSourceFoundException.
        if (video == null) {
            throw new IllegalArgumentException(ErrorUtil.getMessage("videoRequired"));
        }
        Source source = null;
        Map<DeliveryType,SourceCollection> sourceCollections = video.getSourceCollections();
        if (sourceCollections == null || sourceCollections.size() == 0) {
            throw new NoSourceFoundException();
        }
        // look for DASH source first
        DeliveryType deliveryType = DeliveryType.DASH;
        SourceCollection sourceCollection;
        sourceCollection = sourceCollections.get(deliveryType);
        source = findSourceByType(sourceCollection, deliveryType, null);
        if (source == null) {
            // look for ext-x-version=5 HLS source
            deliveryType = DeliveryType.HLS;
            sourceCollection = sourceCollections.get(deliveryType);
            // If the video has no HLS collection, all three HLS attempts return null and the
            // exception below is thrown.
            source = findSourceByType(sourceCollection, deliveryType, "5");
            if (source == null) {
                // look for ext-x-version=4 HLS source
                source = findSourceByType(sourceCollection, deliveryType, "4");
            }
            if (source == null) {
                // fall back to any HLS source regardless of ext-x-version
                source = findSourceByType(sourceCollection,  deliveryType, null);
            }
        }
        if (source == null) {
            throw new NoSourceFoundException("No suitable source was found for playback.");
        }
        return source;
    }

}
