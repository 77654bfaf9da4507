package com.brightcove.ssai.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.util.Objects;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Click;
import com.brightcove.ssai.ad.CreativeClicks;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles updates to the Ad Break countdown timer and "learn more" link that
 * is associated with an ad pod.
 */
class AdBreakCountdownAndLearnMoreHandler implements AdOverlayConfigListener {

    private static final String TAG = "AdBreakCountdownAndLearnMoreHandler";
    private final EventEmitter mEventEmitter;
    private final TextView mLearnMore;
    private final TextView mTextAdBreakCountdown; // nullable

    /**
     * Constructor
     * @param parent The parent view that contains this ad break countdown and "learn more" link.
     * @param eventEmitter The {@link EventEmitter} from SSAI to be used to emit events to the player.
     */
    public AdBreakCountdownAndLearnMoreHandler(@NonNull final View parent, @NonNull final EventEmitter eventEmitter) {
        Objects.requireNonNull(parent, "Parent View cannot be null");
        mEventEmitter = Objects.requireNonNull(eventEmitter, "EventEmitter should not be null");
        // findViewById returns null when the layout lacks the id. Every countdown method checks
        // for this, but mLearnMore is used without a check, so the layout must contain
        // text_ad_learn_more.
        mTextAdBreakCountdown = (TextView) parent.findViewById(R.id.text_ad_countdown);
        mLearnMore = (TextView) parent.findViewById(R.id.text_ad_learn_more);
    }

    /**
     * Manually enable or disable a "learn more" link.
     * @param enable {@code true} to enable the link, {@code false} to disable.
     */
    public void enableLearnMoreComponent(boolean enable) {
        // GONE rather than INVISIBLE, so a hidden link takes no layout space; setEnabled(false)
        // also stops it from taking clicks.
        int visibility = enable ? View.VISIBLE : View.GONE;
        mLearnMore.setVisibility(visibility);
        mLearnMore.setEnabled(enable);
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        if (mTextAdBreakCountdown != null) {
            // Only visibility is toggled here. Text updates keep landing while the view is hidden,
            // so re-enabling shows the latest text.
            int visibility = adOverlayConfig.isRemainingAdBreakDurationEnabled() ? View.VISIBLE : View.GONE;
            mTextAdBreakCountdown.setVisibility(visibility);
        }
    }

    /**
     * Show a 'stalled' message to the user.
     */
    public void showStalledCountdownMessage() {
        if (mTextAdBreakCountdown != null) {
            // The playhead has stopped advancing within the ad break.
            // Display the Buffering... message.
            mTextAdBreakCountdown.setText(R.string.ad_buffering_text);
        }
    }

    /**
     * Show "Playback will resume now" message to user.
     */
    public void showVideoWillResumeNowMessage() {
        if (mTextAdBreakCountdown != null) {
            mTextAdBreakCountdown.setText(R.string.ad_info_now_text);
        }
    }

    /**
     * Update the remaining seconds in the ad pod.
     *
     * @param remainingSeconds Remaining seconds in the pod.
     */
    public void updateCountdownTimerMessage(int remainingSeconds) {
        if (mTextAdBreakCountdown != null) {
            Resources resources = mTextAdBreakCountdown.getContext().getResources();
            // The first remainingSeconds picks the plural form and the second fills the format
            // argument. For example, 1 selects the "one" form and 5 the "other" form in English.
            final String countdownMessage =
                    resources.getQuantityString(R.plurals.ssai_message_ad_break_duration_countdown,
                                                remainingSeconds,
                                                remainingSeconds);

            // Display how many seconds of the ad break is left.
            mTextAdBreakCountdown.setText(countdownMessage);
        }
    }

    /**
     * Update the {@code mLearnMore} link to redirect to the webpage of the click-through in {@code creativeClicks}.
     * @param creativeClicks the {@link CreativeClicks} of the current ad.
     */
    public void updateLearnMoreLink(@NonNull final CreativeClicks creativeClicks) {
        // Each call replaces the previous listener. The click-through is read from creativeClicks
        // when the click happens.
        mLearnMore.setOnClickListener(view -> {
            final Click clickThrough = creativeClicks.getClickThrough();
            try {
                Map<String, Object> properties = new HashMap<>();
                properties.put("creativeClicks", creativeClicks);
                // The event is emitted before the browser is started, so the click is reported
                // even when startActivity then throws. Any exception from emit or startActivity is
                // caught, so a failed click does nothing visible.
                mEventEmitter.emit("clickLinearCreative", properties);
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough.getURI().toString()));
                mLearnMore.getContext().startActivity(intent);
            } catch (Exception e) {
                final String id = clickThrough.getId();
                final URI uri = clickThrough.getURI();
                final StringBuilder builder = new StringBuilder();
                builder.append("Could not start the browser on URL: ")
                        .append(uri)
                        .append(",")
                        .append("for <ClickThrough> with identifier")
                        .append(" '")
                        .append(id)
                        .append("'.");
            }
        });
    }
}
