package com.brightcove.ssai.live;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

/**
 * Forwards events to the orchestrator's static handlers. A callbackType of 0 selects onProgress,
 * and any other value selects onDidSetSource.
 */
public final class LiveVideoEventListener implements EventListener {

    public final int callbackType;
    public final LiveVideoOrchestrator orchestrator;

    public LiveVideoEventListener(LiveVideoOrchestrator orchestrator, int callbackType) {
        this.callbackType = callbackType;
        this.orchestrator = orchestrator;
    }

    // Dispatches the event to the orchestrator handler selected by callbackType
    @Override
    public final void processEvent(Event event) {
        switch (callbackType) {
            case 0:
                LiveVideoOrchestrator.onProgress(orchestrator, event);
                break;
            default:
                LiveVideoOrchestrator.onDidSetSource(orchestrator, event);
        }
    }
}
