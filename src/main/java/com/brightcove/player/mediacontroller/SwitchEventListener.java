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
        // 0 expects a DidSetVideoHandler and 1 a BrightcoveSeekBarController. Any other value
        // expects a ThumbnailComponent; ThumbnailComponent registers with 2.
        switch(selector) {
            case 0: {
                BrightcoveMediaController.DidSetVideoHandler.a((BrightcoveMediaController.DidSetVideoHandler) target, source);
                return;
            }
            case 1: {
                BrightcoveSeekBarController.a((BrightcoveSeekBarController) target, source);
                return;
            }
            default: {
                ThumbnailComponent.onDidSetVideo((ThumbnailComponent) target, source);
            }
        }
    }
}
