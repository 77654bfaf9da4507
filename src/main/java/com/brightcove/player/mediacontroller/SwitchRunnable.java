package com.brightcove.player.mediacontroller;

/**
 * The target's type must match the selector, or the cast throws ClassCastException.
 */
public final class SwitchRunnable implements Runnable {

    public final int selector;

    public final Object target;

    public SwitchRunnable(Object target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only ThumbnailComponent runs this (with 2); the shrinker's other cases named controllers
        // of the player library and are not kept.
        switch(selector) {
            default: {
                ThumbnailComponent.resetThumbnailDocument((ThumbnailComponent) target);
            }
        }
    }
}
