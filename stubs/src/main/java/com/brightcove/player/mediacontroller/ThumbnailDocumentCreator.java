// Stand-in for the player SDK's thumbnail document factory interface.
package com.brightcove.player.mediacontroller;

import java.util.List;

public interface ThumbnailDocumentCreator {
    ThumbnailDocument createThumbnailDocument(List<TimedThumbnail> timedThumbnails);
}
