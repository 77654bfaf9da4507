// Stand-in for the player SDK's thumbnail document interface: the thumbnail for a position.
package com.brightcove.player.mediacontroller;

import java.util.Collections;
import java.util.List;

public interface ThumbnailDocument {
    ThumbnailDocument EMPTY = new ThumbnailDocument() {
        @Override
        public TimedThumbnail get(long position) {
            return TimedThumbnail.EMPTY;
        }

        @Override
        public List<TimedThumbnail> getAll() {
            return Collections.emptyList();
        }
    };

    TimedThumbnail get(long position);

    List<TimedThumbnail> getAll();
}
