package com.brightcove.player.mediacontroller;

import android.widget.Button;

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
        // 0 expects a Button and 1 a BrightcoveShowHideController. Any other value expects a
        // ThumbnailComponent; ThumbnailComponent runs it on a new thread with 2.
        switch(selector) {
            case 0: {
                BrightcoveShowHideController.b((Button) target);
                return;
            }
            case 1: {
                BrightcoveShowHideController.d((BrightcoveShowHideController) target);
                return;
            }
            default: {
                ThumbnailComponent.resetThumbnailDocument((ThumbnailComponent) target);
            }
        }
    }
}
