/*
 * Reports ad playback from a Brightcove BaseVideoView to the PlayerAdapter base by mapping emitter
 * events to start and stop calls. The constructor registers one wildcard listener and keeps its
 * token so unregisterListeners can remove exactly that listener before the base class cleans up.
 * adStarted fires a start, adError and adCompleted both fire a stop, and every other event type is
 * ignored.
 */
package com.npaw.youbora.lib6.brightcove;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.view.BaseVideoView;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

public class GenericAdsAdapter extends PlayerAdapter<BaseVideoView> {

    /**
     * Token returned by on("*", ...); off needs it to remove this listener.
     */
    private int listenerToken;

    public GenericAdsAdapter(BaseVideoView player) {
        super(player);
        registerListeners();
    }

    @Override
    public AdPosition getPosition() {
        // The position is always reported as 'unknown'.
        return AdPosition.UNKNOWN;
    }

    @Override
    public String getVersion() {
        // Yields "6.4.3-BrightcoveGenericAds" unless a subclass overrides getPlayerName.
        return "6.4.3-" + getPlayerName();
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // Listens to every event and reacts to 'adStarted', 'adError' and 'adCompleted'
        EventListener adEventListener = new EventListener() {
            @Override
            public void processEvent(Event event) {
                switch (event.getType()) {
                    case "adStarted":
                        fireStart();
                        break;
                    case "adError":
                        fireStop();
                        break;
                    case "adCompleted":
                        fireStop();
                        break;
                }
            }
        };
        // Subscribing to "*" sends every event type to the switch, which filters them by name.
        listenerToken = getPlayer().getEventEmitter().on("*", adEventListener);
    }

    @Override
    public void unregisterListeners() {
        // The wildcard listener is removed before the base class unregisters its own listeners.
        getPlayer().getEventEmitter().off("*",listenerToken);
        super.unregisterListeners();
    }

    @Override
    public String getPlayerName() {
        return "BrightcoveGenericAds";
    }
}
