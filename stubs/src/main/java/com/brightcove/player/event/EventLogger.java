// Stand-in for the player SDK's event logger: logs every event of an emitter.
package com.brightcove.player.event;

import android.util.Log;

public class EventLogger {
    public EventLogger(EventEmitter emitter, boolean verbose, String tag) {
        emitter.on("*", event -> {
            if (verbose) {
                Log.v(tag, event.toString());
            } else {
                Log.v(tag, event.getType());
            }
        });
    }
}
