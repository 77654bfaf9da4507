/*
 * Forwards each event to one of two static handlers of BrightcoveShowHideController, chosen by the
 * fixed selector, and passes the stored controller with it.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class ShowHideEventListener implements EventListener {

    public final int selector;

    public final BrightcoveShowHideController controller;

    public ShowHideEventListener(BrightcoveShowHideController controller, int selector) {
        this.selector = selector;
        this.controller = controller;
    }

    @Override
    public final void processEvent(Event source) {
        // Only 0 is matched explicitly; any other selector value reaches c through the default
        // branch.
        switch(selector) {
            case 0: {
                BrightcoveShowHideController.a(controller, source);
                return;
            }
            default: {
                BrightcoveShowHideController.c(controller, source);
            }
        }
    }
}
