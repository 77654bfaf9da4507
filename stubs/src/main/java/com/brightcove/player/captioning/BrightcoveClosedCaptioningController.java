// Stand-in for the player SDK's caption controller: the chosen language and the on/off state.
package com.brightcove.player.captioning;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.model.Video;

import java.util.List;

public class BrightcoveClosedCaptioningController {
    private final LoadCaptionsService loadCaptionsService;
    private String localeCode;
    private boolean captioningEnabled;

    public BrightcoveClosedCaptioningController(EventEmitter eventEmitter) {
        loadCaptionsService = new LoadCaptionsService(eventEmitter);
    }

    public boolean checkIfCaptionsExist(Video video) {
        Object sources = video == null ? null : video.getProperties().get("captionSources");
        return sources instanceof List && !((List<?>) sources).isEmpty();
    }

    public void setLocaleCode(String localeCode) {
        this.localeCode = localeCode;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public void saveClosedCaptioningState(boolean enabled) {
        captioningEnabled = enabled;
    }

    public boolean isCaptioningEnabled() {
        return captioningEnabled;
    }

    public LoadCaptionsService getLoadCaptionsService() {
        return loadCaptionsService;
    }
}
