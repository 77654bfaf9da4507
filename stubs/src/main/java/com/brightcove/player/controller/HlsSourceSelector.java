// Stand-in for the player SDK's HLS-first source selector: an HLS source, preferring https,
// else any other source.
package com.brightcove.player.controller;

import com.brightcove.player.model.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;

public class HlsSourceSelector implements SourceSelector {
    @Override
    public Source selectSource(Video video) throws NoSourceFoundException {
        Source source = pick(video.getSourceCollections().get(DeliveryType.HLS));
        if (source == null) {
            for (SourceCollection collection : video.getSourceCollections().values()) {
                source = pick(collection);
                if (source != null) {
                    break;
                }
            }
        }
        if (source == null) {
            throw new NoSourceFoundException();
        }
        return source;
    }

    static Source pick(SourceCollection collection) {
        Source result = null;
        if (collection != null) {
            for (Source source : collection.getSources()) {
                if (result == null || (source.getUrl() != null && source.getUrl().startsWith("https")
                        && !result.getUrl().startsWith("https"))) {
                    result = source;
                }
            }
        }
        return result;
    }
}
