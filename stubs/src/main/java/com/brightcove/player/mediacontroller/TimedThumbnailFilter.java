// Stand-in for the player SDK's thumbnail list filter interface.
package com.brightcove.player.mediacontroller;

import java.util.List;

public interface TimedThumbnailFilter {
    List<TimedThumbnail> filter(List<TimedThumbnail> timedThumbnails);
}
