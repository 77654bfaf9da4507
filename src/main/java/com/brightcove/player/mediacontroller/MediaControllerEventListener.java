/*
 * Routes an event to one of five static handlers on BrightcoveMediaController. The selector, fixed
 * when the listener is built, picks the handler on each processEvent call, and the stored
 * controller and the event are passed through unchanged.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class MediaControllerEventListener implements EventListener {

    public final int selector;

    public final BrightcoveMediaController controller;

    public MediaControllerEventListener(BrightcoveMediaController controller, int selector) {
        this.selector = selector;
        this.controller = controller;
    }

    @Override
    public final void processEvent(Event source) {
        // Selectors 0 to 3 map to b, c, e and d in that order; any other value, including
        // negatives, falls to the default branch and calls a.
        switch(selector) {
            case 0: {
                BrightcoveMediaController.b(controller, source);
                return;
            }
            case 1: {
                BrightcoveMediaController.c(controller, source);
                return;
            }
            case 2: {
                BrightcoveMediaController.e(controller, source);
                return;
            }
            case 3: {
                BrightcoveMediaController.d(controller, source);
                return;
            }
            default: {
                BrightcoveMediaController.a(controller, source);
            }
        }
    }
}
