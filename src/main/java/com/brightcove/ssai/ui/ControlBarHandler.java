/*
 * Switches the player's media controller between an ad layout and the default layout, and keeps
 * the two ad countdown text views in step with the ad overlay settings. onControlBarChange builds
 * a MediaControllerConfig from the relative duration, playhead and key dispatcher, then emits
 * either setMediaControllerConfig or restoreDefaultMediaController with it.
 * updateAdDurationCountdown looks up the countdown views in a root view. Until it has found them,
 * the visibility and message updates do nothing. onAdOverlayConfigChanged stores the new config
 * and reapplies visibility.
 */
package com.brightcove.ssai.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.MediaControllerConfig;
import com.brightcove.player.mediacontroller.MediaControllerKeyDispatcher;
import com.brightcove.player.util.StringUtil;
import com.brightcove.ssai.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class handles the ad control bar menu.
 */
@Emits(events = { "setMediaControllerConfig",
        "restoreDefaultMediaController" })
@ListensFor(events = { })
class ControlBarHandler extends AbstractComponent implements AdOverlayConfigListener {

    // Handed to every config built here, so key handling in both ad and content controllers goes
    // through the same dispatcher.
    @NonNull private MediaControllerKeyDispatcher mMediaControllerKeyDispatcher;
    // Null until updateAdDurationCountdown runs, and it stays null if the root view has no view
    // with that id.
    @Nullable private TextView mTextAdNumberCountdown;
    @Nullable private TextView mTextAdDurationCountdown;

    // Starts from the builder defaults so that updateAdViews has a config to read before any
    // change arrives.
    @NonNull private AdOverlayConfig mAdOverlayConfig = new AdOverlayConfig.Builder().build();


    public ControlBarHandler(@NonNull MediaControllerKeyDispatcher mediaControllerKeyDispatcher,
                             @NonNull EventEmitter eventEmitter) {
        super(eventEmitter, ControlBarHandler.class);
        mMediaControllerKeyDispatcher = mediaControllerKeyDispatcher;
    }

    // The duration and playhead are the timeline-relative values passed in by the caller, so the
    // controller shows the current ad or content span rather than the whole stream.
    private MediaControllerConfig createMediaControllerConfig(boolean isAd, long currentRelativeDuration,
                                                              long currentRelativePlayheadPosition,
                                                              boolean displayed) {
        MediaControllerConfig.Builder mediaControllerConfigBuilder = new MediaControllerConfig.Builder()
                .setInitialDuration(currentRelativeDuration)
                .setInitialPlayheadPosition(currentRelativePlayheadPosition)
                .setShowControlsOnCreation(displayed)
                .setMediaControllerKeyDispatcher(mMediaControllerKeyDispatcher);

        // Only ads get the SSAI ad layout and controls shown while the ad plays; content keeps
        // whatever layout the builder uses by default.
        if (isAd) {
            int layoutRes = R.layout.default_ssai_ad_media_controller;
            mediaControllerConfigBuilder.setLayoutId(layoutRes);
            mediaControllerConfigBuilder.setShowControlsWhenAdIsPlaying(true);
        }
        return mediaControllerConfigBuilder.build();
    }

    private void updateAdViews() {
        if (mTextAdNumberCountdown != null) {
            // GONE rather than INVISIBLE, so a disabled countdown takes no space in the layout.
            int visible = mAdOverlayConfig.isNumberOfRemainingAdsEnabled() ? View.VISIBLE : View.GONE;
            mTextAdNumberCountdown.setVisibility(visible);
        }
        if (mTextAdDurationCountdown != null) {
            int visible = mAdOverlayConfig.isRemainingAdDurationEnabled() ? View.VISIBLE : View.GONE;
            mTextAdDurationCountdown.setVisibility(visible);
        }
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig config) {
        mAdOverlayConfig = config;
        updateAdViews();
    }

    public void onControlBarChange(boolean isAd, long currentRelativeDuration,
                                   long currentRelativePlayheadPosition, boolean displayed) {
        MediaControllerConfig mediaControllerConfig = createMediaControllerConfig(isAd, currentRelativeDuration,
                currentRelativePlayheadPosition, displayed);
        Map<String, Object> properties = new HashMap<>();
        properties.put("mediaControllerConfig", mediaControllerConfig);
        // Both events carry the same property key; the flag alone decides which event is emitted.
        if (isAd) {
            eventEmitter.emit("setMediaControllerConfig", properties);
        } else {
            eventEmitter.emit("restoreDefaultMediaController", properties);
        }
    }

    public void updateAdDurationCountdown(@NonNull View rootView) {
        // Each call replaces the earlier references, so the latest root view wins.
        mTextAdNumberCountdown = rootView.findViewById(R.id.text_ad_number_countdown);
        mTextAdDurationCountdown = rootView.findViewById(R.id.text_single_ad_duration_countdown);
        updateAdViews();
    }

    public void updateAdDurationCountdownMessage(long durationOfCurrentAd) {
        if (mTextAdDurationCountdown != null) {
            Resources res = mTextAdDurationCountdown.getContext().getResources();
            // The ad duration is formatted as a time string and then inserted into the countdown
            // message.
            String stringTime = StringUtil.stringForTime(durationOfCurrentAd);
            String formatedMessage = res.getString(R.string.ssai_message_ad_duration_countdown, stringTime);

            mTextAdDurationCountdown.setText(formatedMessage);
        }
    }

    public void updateAdNumberCountdownMessage(int adNumber, int totalAds) {
        if (mTextAdNumberCountdown != null) {
            Resources res = mTextAdNumberCountdown.getContext().getResources();
            // adNumber and totalAds fill the format arguments in that order; for example, 2 and 3
            // give the second of three ads.
            String formatedMessage = res.getString(R.string.ssai_message_ad_number_countdown, adNumber, totalAds);

            mTextAdNumberCountdown.setText(formatedMessage);
        }
    }
}
