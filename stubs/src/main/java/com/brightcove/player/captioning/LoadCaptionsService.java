// Stand-in for the player SDK's sidecar caption loader: it records the requested track and tells
// the emitter; no caption is fetched or drawn.
package com.brightcove.player.captioning;

import android.net.Uri;

import com.brightcove.player.event.EventEmitter;

import java.util.HashMap;
import java.util.Map;

public class LoadCaptionsService {
    private final EventEmitter eventEmitter;
    private Uri loadedUri;

    public LoadCaptionsService(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public void loadCaptions(Uri uri, String type) {
        loadedUri = uri;
        Map<String, Object> properties = new HashMap<>();
        properties.put("captionUri", uri);
        properties.put("captionType", type);
        eventEmitter.emit("loadCaptions", properties);
    }

    public Uri getLoadedUri() {
        return loadedUri;
    }
}
