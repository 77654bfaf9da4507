package com.brightcove.ssai.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.NonNull;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.util.SDKUtils;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.R;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.ad.CreativeClicks;
import com.brightcove.ssai.timeline.Timeline;

import java.util.concurrent.TimeUnit;

/**
 * This class handles the display of the view containing the ad break countdown, ad countdown,
 * ad number countdown, and the learn more buttons.  It also toggles the media controller when
 * the ad overlay is clicked.
 */
@Emits(events = {
    "clickLinearCreative",
    "skipAd",
    "Ad Clicked",
    "willResumeContent"
        })
@ListensFor(events = {
    "adProgress",
    "adDataReady",
    "controlBarCreated",
        })
public class AdOverlayHandler extends AbstractComponent implements AdPodListener, AdOverlayConfigListener {

    // Number of consecutive progress updates with an unchanged elapsed time before "Buffering"
    // replaces the countdown.
    private static final int STALL_LIMIT = 4;
    private final boolean isTvMode;
    @NonNull
    private final View mAdOverlayLayout;
    @NonNull
    private final BaseVideoView mBaseVideoView;
    @NonNull
    private final Timeline mTimeline;
    private final AdBreakCountdownAndLearnMoreHandler mAdBreakCountdownAndLearnMoreHandler;
    private final SkipAdHandler mSkipAdHandler;
    private final ControlBarHandler mControlBarHandler;
    private int mStallCounter; // Counts consecutive progress updates in which the ad break position did not advance.
    private Ad<?> mSavedAd;
    private long mSavedPlayheadPosition;

    /**
     * Constructor
     *
     * @param adOverlayContainer {@link BaseVideoView} that contains the ad overlay.
     * @param timeline {@link Timeline}.
     */
    public AdOverlayHandler(@NonNull final BaseVideoView adOverlayContainer, @NonNull final Timeline timeline) {
        super(adOverlayContainer.getEventEmitter(), AdOverlayHandler.class);
        mBaseVideoView = adOverlayContainer;
        mTimeline = timeline;
        // In the layout editor preview, TV detection is skipped and the handler behaves as non-TV.
        isTvMode = !adOverlayContainer.isInEditMode() && SDKUtils.checkTvMode(adOverlayContainer.getContext());
        // Inflated with no root, so the view is only attached when a pod starts and
        // addAdOverlayView runs.
        mAdOverlayLayout = LayoutInflater.from(adOverlayContainer.getContext()).inflate(R.layout.ssai_ad_overlay, null);
        final EventEmitter eventEmitter = getEventEmitter();
        mAdBreakCountdownAndLearnMoreHandler = new AdBreakCountdownAndLearnMoreHandler(mAdOverlayLayout, eventEmitter);
        mSkipAdHandler = new SkipAdHandler(mAdOverlayLayout, eventEmitter);
        mControlBarHandler = new ControlBarHandler(new SSAIMediaControllerKeyDispatcher(mAdOverlayLayout, eventEmitter), eventEmitter);

        if (isTvMode) {
            // On Android TV we don't allow a learn more button since
            // it would serve no purpose.
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(false);
        }

        // The Brightcove controller takes precedence, and only one controller is ever toggled per
        // click.
        mAdOverlayLayout.setOnClickListener(view -> {
            eventEmitter.emit("Ad Clicked");
            if (mBaseVideoView.getBrightcoveMediaController() != null) {
                if (mBaseVideoView.getBrightcoveMediaController().isShowing()) {
                    mBaseVideoView.getBrightcoveMediaController().hide();
                } else {
                    mBaseVideoView.getBrightcoveMediaController().show();
                }
            } else if (mBaseVideoView.getMediaController() != null) {
                if (mBaseVideoView.getMediaController().isShowing()) {
                    mBaseVideoView.getMediaController().hide();
                } else {
                    mBaseVideoView.getMediaController().show();
                }
            }
        });

        // Progress is only tracked after ad data is ready, because the timeline cannot map
        // positions to pods before that.
        addListener("adDataReady", event -> addListener("adProgress", new AdProgressEventListener()));

        addListener("controlBarCreated", event -> mControlBarHandler.updateAdDurationCountdown(mBaseVideoView));
    }

    /**
     * Add the ad overlay view.
     */
    private void addAdOverlayView() {
        mBaseVideoView.addView(mAdOverlayLayout);
    }

    /**
     * Remove the ad overlay view.
     */
    private void removeAdOverlayView() {
        mBaseVideoView.removeView(mAdOverlayLayout);
    }

    /**
     * Check if the ad controller should be displayed automatically when an ad begins to play.
     * If accessibility is enabled, then returns whether the Brightcove Media Controller is
     * already showing. Otherwise returns {@code false}.
     *
     * @return {@code true} if controller should be displayed automatically; {@code false} otherwise.
     */
    private boolean shouldDisplayAdControllerUponCreation() {
        // The controller stays visible across the ad/content switch only when accessibility is on
        // and it was already showing.
        final AccessibilityManager accessibilityManager =
                (AccessibilityManager) mBaseVideoView.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        final BrightcoveMediaController controller = mBaseVideoView.getBrightcoveMediaController();

        if (controller != null && accessibilityManager != null && accessibilityManager.isEnabled()) {
            return controller.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Updates the ad break duration countdown if it is enabled.
     *
     * @param adBreakDuration The total duration of an ad break (i.e. an ad pod).
     * @param elapsedAdTimeMs A snapshot of the elapsed time within the ad pod (playhead position absolute time minus starting position of the ad pod absolute time).
     */
    private void updateAdBreakDurationCountdownTimer(final long adBreakDuration, final long elapsedAdTimeMs) {
        // toSeconds truncates. For example, 15,999 ms left shows 15 s, and anything under 1,000 ms
        // (or negative) becomes 0 and takes the resume branch.
        final long remaining = adBreakDuration - elapsedAdTimeMs;
        int remainingSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(remaining);

        // Do the stall detection.
        if (elapsedAdTimeMs == mSavedPlayheadPosition) {
            mStallCounter++;
        } else {
            mStallCounter = 0;
            mSavedPlayheadPosition = elapsedAdTimeMs;
        }

        if (mStallCounter >= STALL_LIMIT) {
            mAdBreakCountdownAndLearnMoreHandler.showStalledCountdownMessage();
        } else if (remainingSeconds > 0) {
            mAdBreakCountdownAndLearnMoreHandler.updateCountdownTimerMessage(remainingSeconds);
        } else {
            // Emitted on every update where remainingSeconds is 0 or less, not just once per pod.
            getEventEmitter().emit("willResumeContent");
            // Playback will resume now.
            mAdBreakCountdownAndLearnMoreHandler.showVideoWillResumeNowMessage();
        }
    }

    /**
     * Updates the ad duration countdown if it is enabled.
     *
     * @param ad The currently playing ad.
     * @param playheadPosition The current playhead position of the stream.
     */
    private void updateAdDurationCountdownTimer(final Ad<?> ad, final long playheadPosition) {
        // This is in milliseconds and can be negative once the playhead is past the ad's end.
        final long remaining = ad.getAbsoluteEndPosition() - playheadPosition;
        mControlBarHandler.updateAdDurationCountdownMessage(remaining);
    }

    /**
     * Updates the ad number countdown within the ad pod if it is enabled.
     *
     * @param adPod The currently playing ad pod.
     * @param ad The currently playing ad.
     */
    private void updateAdNumberCountdown(final AdPod adPod, final Ad<?> ad) {
        // current is 1-based and stays 0 if the ad is not found; matching is by identity. For
        // example, with breaks of 2 and 3 ads, the first ad of the second break gives 3 of 5.
        int current = 0;
        int total = 0;

        for (final AdBreak adBreak : adPod.getAdBreakList()) {
            for (final Ad<?> adFromAdBreak : adBreak.getAds()) {
                total++;

                if (adFromAdBreak == ad) {
                    current = total;
                }
            }
        }

        mControlBarHandler.updateAdNumberCountdownMessage(current, total);
    }

    /**
     * Updates the link in {@code mLearnMore} to match the link in {@code CreativeClick} of {@code ad}.
     * @param ad The currently playing ad.
     */
    private void updateLearnMoreLink(@NonNull final Ad<?> ad) {
        // The link is only rebuilt when the ad changes, not on every progress event.
        // removeListeners clears mSavedAd so the next ad always refreshes it.
        if (ad != mSavedAd) {
            mSavedAd = ad;
            final CreativeClicks creativeClicks = ad.getCreativeClicks();
            if (creativeClicks != null) {
                mAdBreakCountdownAndLearnMoreHandler.updateLearnMoreLink(creativeClicks);
            }
            // The link is hidden when the ad has no creative clicks, so a previous ad's link is
            // never shown.
            mAdBreakCountdownAndLearnMoreHandler.enableLearnMoreComponent(creativeClicks != null);
        }
    }

    /**
     * Updates the views in the overlay based on the position within the ad break (i.e. ad pod).
     *
     * @param adPod The ad pod that is currently playing.
     * @param playheadPositionInStream The absolute position of the playhead.
     */
    private void updateOverlay(@NonNull final AdPod adPod, final long playheadPositionInStream) {
        // Update the ad break countdown
        updateAdBreakDurationCountdownTimer(adPod.getDuration(),
                playheadPositionInStream - adPod.getAbsoluteStartPosition());

        // The pod countdown above is updated even when no linear ad sits at this position; the
        // per-ad views are not.
        final Ad<?> adAtOverlay = adPod.getAdAt(playheadPositionInStream);
        if (adAtOverlay != null && adAtOverlay.isLinear()) {
            updateAdDurationCountdownTimer(adAtOverlay, playheadPositionInStream);
            updateAdNumberCountdown(adPod, adAtOverlay);

            // On tv, there are no learn more button.
            if (!isTvMode) {
                updateLearnMoreLink(adAtOverlay);
            }

            mSkipAdHandler.updateSkipButton(adAtOverlay, playheadPositionInStream);
        }
    }

    @Override
    public void onAdOverlayConfigChanged(@NonNull AdOverlayConfig adOverlayConfig) {
        mAdBreakCountdownAndLearnMoreHandler.onAdOverlayConfigChanged(adOverlayConfig);
        mControlBarHandler.onAdOverlayConfigChanged(adOverlayConfig);
    }


    @Override
    public void onAdPodEnded(final AdPod adPod) {
        // Restores content-mode control bar values (content length, pod's relative start) before
        // the overlay is detached.
        mControlBarHandler.onControlBarChange(false,
                                              mTimeline.getContentLength(),
                                              adPod.getRelativeStartPosition(),
                                              shouldDisplayAdControllerUponCreation());
        removeAdOverlayView();
    }

    @Override
    public void onAdPodStarted(final AdPod adPod) {
        // Added before the null check, so the overlay is attached even for a null pod.
        addAdOverlayView();

        if (adPod != null) {
            mControlBarHandler.onControlBarChange(true,
                                                  adPod.getDuration(),
                                                  0L,
                                                  shouldDisplayAdControllerUponCreation());
            // Starting at the pod's own start makes the elapsed time 0, so the countdown begins at
            // the full pod duration.
            updateOverlay(adPod, adPod.getAbsoluteStartPosition());
        }
    }

    @Override
    public void removeListeners() {
        super.removeListeners();
        mControlBarHandler.removeListeners();
        mBaseVideoView.removeView(mAdOverlayLayout);
        mSavedAd = null;
    }

    /**
     * Set up the event listener for ad progress.
     */
    public class AdProgressEventListener implements EventListener {
        @Override
        public void processEvent(final Event event) {
            // Prefers the long position and falls back to the int one when the long property is
            // absent.
            final long playheadPositionInStream = event.properties.containsKey("playheadPositionLong") ?
                    event.getLongProperty("playheadPositionLong") :
                    event.getIntegerProperty("playheadPosition");
            final AdPod adPod = mTimeline.getAdPodAt(playheadPositionInStream);
            // See if we are playing ads now.
            if (adPod != null) {
                updateOverlay(adPod, playheadPositionInStream);
            }
        }
    }
}
