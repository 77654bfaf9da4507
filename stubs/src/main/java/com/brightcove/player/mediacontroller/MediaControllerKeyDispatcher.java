// Stand-in for the player SDK's hook that sees key events before the media controller.
package com.brightcove.player.mediacontroller;

import android.view.KeyEvent;

public interface MediaControllerKeyDispatcher {
    boolean dispatchKeyEvent(KeyEvent event);
}
