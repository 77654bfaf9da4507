package com.brightcove.player.mediacontroller;

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;

/**
 * The target's runtime type must match the selector, or the cast throws ClassCastException.
 */
public final class SwitchEventListener implements EventListener {

    public final int selector;

    public final Object target;

    public SwitchEventListener(Object controller, int selector) {
        this.selector = selector;
        this.target = controller;
    }

    @Override
    public final void processEvent(Event source) {
        // Only ThumbnailComponent uses this listener (with 2); the shrinker's other cases named
        // controllers of the player library and are not kept.
        switch(selector) {
            default: {
                ThumbnailComponent.onDidSetVideo((ThumbnailComponent) target, source);
            }
        }
    }
}
