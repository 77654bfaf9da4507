// Stand-in for the video-analytics service's adapter for the player SDK's video view: follows the
// view's play, pause and end events.
package com.npaw.youbora.lib6.brightcove;

import com.brightcove.player.view.BaseVideoView;
import com.npaw.youbora.lib6.adapter.PlayerAdapter;

/**
 * Listens to every player event but reacts only to didPlay (start, or resume once started),
 * didPause, and completed or didStop as stop.
 */
public class BrightcoveAdapter extends PlayerAdapter<BaseVideoView> {
    private int token;

    public BrightcoveAdapter(BaseVideoView player) {
        super(player);
        registerListeners();
    }

    @Override
    public void registerListeners() {
        token = getPlayer().getEventEmitter().on("*", event -> {
            switch (event.getType()) {
                case "didPlay":
                    if (isStarted()) {
                        fireResume();
                    } else {
                        fireStart();
                    }
                    break;
                case "didPause":
                    firePause();
                    break;
                case "completed":
                case "didStop":
                    fireStop();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void unregisterListeners() {
        getPlayer().getEventEmitter().off("*", token);
    }

    @Override
    public String getPlayerName() {
        return "VideoView";
    }
}
