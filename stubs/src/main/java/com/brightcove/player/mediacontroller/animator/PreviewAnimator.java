// Stand-in for the player SDK's preview-thumbnail animator interface.
package com.brightcove.player.mediacontroller.animator;

public interface PreviewAnimator {
    void show();

    void hide();

    void move();
}
