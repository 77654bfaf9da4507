package com.brightcove.ssai.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles the skip button in the ad video player view.
 */
class SkipAdHandler {

    private static final float SHADOW_DEPTH = 1.5f;
    private static final float FOCUS_DEPTH = 6.5f;

    private final EventEmitter mEventEmitter;
    private final TextView mSkipTextView;
    /**
     * True means the "skip now" state still has to be applied. It is cleared once focus and the
     * click listener are set, so later progress updates do not redo them. It is set again whenever
     * a countdown is shown.
     */
    private boolean updateSkipButton;
    /**
     * The ad for which the "skip now" state was last applied.
     */
    private Ad<?> mSkipNowAd;

    /**
     * Creates a new skip ad handler.
     *
     * @param eventEmitter The current eventEmitter instance associated with the current player.
     */
    public SkipAdHandler(@NonNull View view, @NonNull EventEmitter eventEmitter) {
        mEventEmitter = eventEmitter;
        mSkipTextView = view.findViewById(R.id.text_ad_skip);
        // The skip view starts unfocused, with the plain shadow.
        enableSkipButtonFocus(false);
        updateSkipButton = true;
    }

    /**
     * Enables or disables the focus on the skip button.
     *
     * @param enable If set to {@code true} the skip text view will be focusable and its shadow
     *               layer depth will be increased.
     * If set to {@code false} the skip text view will lose the focus and will get back its
     * shadow layer original depth.
     */
    private void enableSkipButtonFocus(boolean enable) {
        if (mSkipTextView != null) {
            if (enable) {
                mSkipTextView.setFocusable(true);
                mSkipTextView.requestFocus();
                // Focus is shown by a larger, centred white shadow. The unfocused state uses a
                // small offset grey one.
                mSkipTextView.setShadowLayer(FOCUS_DEPTH, 0, 0, Color.WHITE);
                mSkipTextView.invalidate();
            } else {
                mSkipTextView.clearFocus();
                mSkipTextView.setShadowLayer(SHADOW_DEPTH, -1, 1, Color.LTGRAY);
                mSkipTextView.invalidate();
            }
        }
    }

    /**
     * Adds an on click listener on the skip text view to handle the skip button behavior. When
     * this skip view is clicked a seek in the video to the specified position will be performed.
     *
     * @param seekPosition The position in milliseconds where the seek will be performed.
     */
    private void setSkipOnClickListener(long seekPosition) {
        // After emitting, the listener hides the view and removes itself, so one skip emits only
        // once. The seek position goes under both keys.
        mSkipTextView.setOnClickListener(view -> {
            Map<String, Object> properties = new HashMap<>();
            properties.put("seekPosition", seekPosition);
            properties.put("seekPositionLong", seekPosition);
            mEventEmitter.emit("skipAd", properties);
            mSkipTextView.setVisibility(View.GONE);
            mSkipTextView.setOnClickListener(null);
        });
    }

    /**
     * Shows the skip ad message and enables the focus on the skip text view.
     */
    private void showSkipNowMessage() {
        if (mSkipTextView != null) {
            mSkipTextView.setText(R.string.skip_text);
            enableSkipButtonFocus(true);
        }
    }

    /**
     * Shows the seconds message before the ad skip button is available.
     *
     * @param secondsUntilSkip The seconds until the ad could be skipped.
     */
    private void showYouCanSkipInSecondsMessage(int secondsUntilSkip) {
        if (mSkipTextView != null) {
            String text = mSkipTextView.getContext().getResources()
                    .getQuantityString(R.plurals.you_can_skip_text, secondsUntilSkip, secondsUntilSkip);
            mSkipTextView.setText(text);
        }
    }

    /**
     * If the current playing ad is skipable it will update the skip button text view to inform the
     * user the allowed skip time. If it is allowed the user to skip the current ad it will update
     * the skip button text with a yet skip ad message and will add an on click listener to the skip
     * text view to skip the currently playing ad.
     *
     * @param currentAd       The current playing ad.
     * @param playheadPosition The current absolute playhead position.
     */
    public void updateSkipButton(@NonNull Ad<?> currentAd, long playheadPosition) {
        long skipOffset = currentAd.getSkipOffset();
        // A negative skip offset means the ad cannot be skipped, so the view is hidden.
        if (skipOffset >= 0) {
            mSkipTextView.setVisibility(View.VISIBLE);
            // The offset is relative to the ad's start. Example: start 60000, offset 5000,
            // playhead 61500 leaves 3500 ms, shown as 3 seconds. Truncation makes skipping
            // available once under a full second remains.
            skipOffset += currentAd.getAbsoluteStartPosition();
            int secondsUntilSkip = (int) TimeUnit.MILLISECONDS.toSeconds(skipOffset - playheadPosition);
            if (secondsUntilSkip > 0) {
                updateSkipButton = true;
                showYouCanSkipInSecondsMessage(secondsUntilSkip);
            } else if (updateSkipButton || currentAd != mSkipNowAd) {
                updateSkipButton = false;
                mSkipNowAd = currentAd;
                showSkipNowMessage();
                // Skipping seeks to the ad's absolute end position.
                long seekPosition = currentAd.getAbsoluteEndPosition();
                setSkipOnClickListener(seekPosition);
            }
        } else {
            mSkipTextView.setVisibility(View.GONE);
        }
    }
}
