/*
 * Lets ThumbnailComponent rebind its preview thumbnail view to one media controller when an event
 * arrives. The listener holds the component, the controller and a selector, and processEvent sends
 * all three details on to the matching static callback.
 */
package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

public final class ThumbnailEventListener implements EventListener {

    public final int selector;

    public final ThumbnailComponent component;

    public final BrightcoveMediaController controller;

    public ThumbnailEventListener(ThumbnailComponent component, BrightcoveMediaController controller, int selector) {
        this.selector = selector;
        this.component = component;
        this.controller = controller;
    }

    @Override
    public final void processEvent(Event source) {
        // ThumbnailComponent registers selector 0 for configurationChanged and 1 for
        // restoreDefaultMediaController; because 1 is handled by default, any non-zero value takes
        // the restore path.
        switch(selector) {
            case 0: {
                ThumbnailComponent.onConfigurationChanged(component, controller, source);
                return;
            }
            default: {
                ThumbnailComponent.onRestoreDefaultController(component, controller, source);
            }
        }
    }
}
