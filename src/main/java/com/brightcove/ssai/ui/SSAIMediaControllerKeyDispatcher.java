/*
 * Asks the player to show its media controls whenever a key is released, except when that key is
 * DPAD center and the ad skip view holds focus. This lets a select press act on the skip view
 * without also bringing up the controls. dispatchKeyEvent returns false in every case.
 */
package com.brightcove.ssai.ui;

import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.ssai.R;

@Emits(events = { "showMediaControls" })
@ListensFor(events = { })
final class SSAIMediaControllerKeyDispatcher extends AbstractComponent implements MediaControllerKeyDispatcher {

    // Null when the root view has no skip view, and in that case isSkipButtonFocused is always
    // false.
    @Nullable private final View mSkipTextView;

    public SSAIMediaControllerKeyDispatcher(@NonNull View rootView, @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, SSAIMediaControllerKeyDispatcher.class);
        mSkipTextView = rootView.findViewById(R.id.text_ad_skip);
    }

    private boolean isSkipButtonFocused() {
        return mSkipTextView != null && mSkipTextView.hasFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-down events are ignored, so one press emits showMediaControls at most once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (!isSkipButtonFocused()) {
                        eventEmitter.emit("showMediaControls");
                    }
                    break;
                default:
                    eventEmitter.emit("showMediaControls");
                    break;
            }
        }
        return false;
    }
}
