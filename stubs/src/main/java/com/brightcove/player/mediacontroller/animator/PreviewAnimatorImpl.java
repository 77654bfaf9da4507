// Stand-in for the player SDK's preview-thumbnail animator: shows the preview above the seek
// bar's thumb without animation.
package com.brightcove.player.mediacontroller.animator;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

public class PreviewAnimatorImpl implements PreviewAnimator {
    private final ViewGroup previewParent;
    private final SeekBar seekBar;
    private final View controlBar;

    public PreviewAnimatorImpl(ViewGroup previewParent, SeekBar seekBar, View controlBar) {
        this.previewParent = previewParent;
        this.seekBar = seekBar;
        this.controlBar = controlBar;
    }

    private View preview() {
        return previewParent.getChildCount() == 0 ? null : previewParent.getChildAt(previewParent.getChildCount() - 1);
    }

    @Override
    public void show() {
        View preview = preview();
        if (preview != null) {
            move();
            preview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        View preview = preview();
        if (preview != null) {
            preview.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void move() {
        View preview = preview();
        if (preview != null && seekBar.getMax() > 0) {
            float fraction = (float) seekBar.getProgress() / seekBar.getMax();
            preview.setX(seekBar.getX() + seekBar.getWidth() * fraction - preview.getWidth() / 2f);
            preview.setY(controlBar.getY() - preview.getHeight());
        }
    }
}
