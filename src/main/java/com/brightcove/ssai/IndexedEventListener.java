/*
 * Routes a player event to one of three handlers chosen by the index fixed at construction, so one
 * listener class can serve several callbacks.
 */
package com.brightcove.ssai;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class IndexedEventListener implements EventListener {

    public final AbstractComponent component;
    public final int index;

    public IndexedEventListener(AbstractComponent component, int index) {
        this.index = index;
        this.component = component;
    }

    @Override
    public final void processEvent(Event event) {
        // Index 0 clears the linear flag, 1 handles a skip, and any other value forwards the
        // event; each cast throws ClassCastException if the component is not of that type.
        switch (index) {
            case 0: {
                ((StartEndLinearEmitter) component).clearLinearFlag(event);
                break;
            }
            case 1: {
                ((StartEndLinearEmitter) component).handleSkipAd(event);
                break;
            }
            default: {
                EventHandler.forwardEvent((EventHandler) component, event);
                break;
            }
        }
    }
}
