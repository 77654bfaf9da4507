/*
 * Routes events to one of three static handlers on
 * BrightcoveSeekBarController.SeekBarChangeHandler. The selector stored at construction picks the
 * handler, and the stored handler and the incoming event are passed through unchanged.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class SeekBarChangeEventListener implements EventListener {

    public final int selector;

    public final BrightcoveSeekBarController.SeekBarChangeHandler handler;

    public SeekBarChangeEventListener(BrightcoveSeekBarController.SeekBarChangeHandler handler, int selector) {
        this.selector = selector;
        this.handler = handler;
    }

    @Override
    public final void processEvent(Event source) {
        // Selector 0 calls b and 1 calls a; every other value reaches c through the default
        // branch, so an unexpected selector never throws here.
        switch(selector) {
            case 0: {
                BrightcoveSeekBarController.SeekBarChangeHandler.b(handler, source);
                return;
            }
            case 1: {
                BrightcoveSeekBarController.SeekBarChangeHandler.a(handler, source);
                return;
            }
            default: {
                BrightcoveSeekBarController.SeekBarChangeHandler.c(handler, source);
            }
        }
    }
}
