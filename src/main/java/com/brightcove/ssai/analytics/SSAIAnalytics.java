/*
 * Collects per-ad and per-pod analytics for SSAI ads and emits an adViewableImpression event.
 * Listeners registered in the constructor set pause, skip and interaction flags. A one-second
 * Timer started by startAdInsightTimerTasks counts viewable seconds and play seconds on its own
 * thread. getAdInsight and getAdPodInsight store the given pod and ad in fields that the private
 * helpers then read, so those helpers only give meaningful results after one of these calls.
 * setAdView must come before starting or finishing the timer tasks, because the volume monitor is
 * built from the view's context, and resetAdInsightValues clears the per-ad counters between ads.
 */
package com.brightcove.ssai.analytics;

import android.view.View;

import androidx.annotation.RestrictTo;

import com.brightcove.player.analytics.insights.AdInsight;
import com.brightcove.player.analytics.insights.AdInsightsUtil;
import com.brightcove.player.broadcasts.VolumeChangeMonitor;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.util.Convert;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Harvests SSAI analytics and emits analytics events. This class should not be
 * used outside of the SSAI code and thus its scope is limited to the library.
 * @exclude
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Emits(events = {
        "adViewableImpression"
})
@ListensFor(events = {
        "adPaused",
        "adResumed",
        "skipAd",
        "clickLinearCreative"
})
public class SSAIAnalytics extends AbstractComponent {

    private final static String TAG = "SSAIAnalytics";

    /**
     * @exclude
     */
    private static final String SSAI_HOST = "ssai";

    // Set by getAdInsight and getAdPodInsight and read by the index, type and duration helpers;
    // null until one of those methods runs.
    private Ad<?> currentAd;
    private AdPod currentAdPod;
    // Set by adPaused and cleared by adResumed; while it is true the timer ticks do nothing, so
    // neither viewable nor play seconds advance.
    private boolean isAdInsightTimerTaskPaused;
    private boolean isLive;
    // Latches after the first viewable impression, so that event is emitted at most once per ad
    // until resetAdInsightValues runs.
    private boolean adViewableImpressionTriggered;
    private boolean adsAdSkipped;
    private boolean adsAdInteraction;
    // Seconds of unpaused playback, counted by the timer and capped at the ad's duration in
    // seconds.
    private double adsAdPlayDuration;
    // Number of ticks at which the ad container was shown; the ticks need not be consecutive.
    private int adViewableSeconds = 0;
    // Index reported for the current midroll pod. It starts at 1, since a preroll reports 0, and
    // grows after each midroll ad_mode_complete. resetAdInsightValues does not clear it.
    private int midrollPodsCount = 1;
    // A break whose end reaches or passes this value is classified as a postroll.
    private long totalTimelineLength;
    private VolumeChangeMonitor volumeChangeMonitor;

    private Timer adInsightsTimer;
    private View adView;

    /**
     * Creates an instance with the specified event emitter and registers for event processing.
     * @param eventEmitter the event emitter.
     */
    public SSAIAnalytics(EventEmitter eventEmitter) {
        // Indices 0 to 3 select which static handler SSAIAnalyticsListener calls, so they must
        // match the switch in that class.
        super(eventEmitter, SSAIAnalytics.class);
        addListener("adPaused", new SSAIAnalyticsListener(this, 0));
        addListener("adResumed", new SSAIAnalyticsListener(this, 1));
        addListener("skipAd", new SSAIAnalyticsListener(this, 2));
        addListener("clickLinearCreative", new SSAIAnalyticsListener(this, 3));
    }

    // Static entry points that let SSAIAnalyticsListener reach the private handlers.
    public static void onAdPaused(SSAIAnalytics analytics, Event event) {
        analytics.handleAdPaused(event);
    }

    public static void onClickLinearCreative(SSAIAnalytics analytics, Event event) {
        analytics.handleClickLinearCreative(event);
    }

    public static void onSkipAd(SSAIAnalytics analytics, Event event) {
        analytics.handleSkipAd(event);
    }

    public static void onAdResumed(SSAIAnalytics analytics, Event event) {
        analytics.handleAdResumed(event);
    }

    // Called once per unpaused timer tick. Example: if the container is shown at the ticks at 0 ms
    // and 1000 ms, the count reaches 2 and the event fires on the second tick; the latch then
    // stops all further counting.
    private void emitAdViewableImpressionIfNeeded(AdPod adPod, Ad<?> ad) {
        if (! adViewableImpressionTriggered && adView != null) {
            if (AdInsightsUtil.isAdDisplayContainerShown(adView)) {
                adViewableSeconds++;
            }

            if (adViewableSeconds >= 2) {
                HashMap<String, Object> properties = new HashMap<>();
                // getAdInsight also overwrites currentAdPod and currentAd with the timer's pod and
                // ad.
                AdInsight adInsight = getAdInsight("ad_viewable_impression", adPod, ad);
                properties.put("adInsights", adInsight);
                getEventEmitter().emit("adViewableImpression", properties);
                adViewableImpressionTriggered = true;
            }
        }
    }

    private int getAdsAdIndex() {
        return getAdsAdIndex(currentAdPod, currentAd);
    }

    // Returns the position of the first break in the pod's break list whose ads contain the ad, or
    // -1 when none does. It is a break index, not the ad's position within its break.
    private int getAdsAdIndex(AdPod adPod, Ad<?> ad) {

        AdBreak[] adBreak = adPod.getAdBreakList().toArray(new AdBreak[0]);

        for(int i  = 0; i < adBreak.length; i++){
            if(adBreak[i].getAds().contains(ad)){
                return i;
            }
        }

        return -1;
    }

    private int getAdsPodAdsCount() {
        // Counts the ad breaks in the pod, not individual ads.
        return currentAdPod.getAdBreakList().size();
    }

    // Returns 0 for a preroll, -1 for a postroll and the running midroll count otherwise. It
    // returns null for live content or when no break is found at the pod's start. Example: with a
    // timeline length of 600000, a break ending at 600000 gives -1.
    private Integer getAdsPodIndex() {
        AdBreak adBreak = getCurrentAdBreak();
        if (adBreak != null && !isLive) {
            long startPosition = adBreak.getAbsoluteStartPosition();
            if (startPosition <= 0) {
                return 0;
            } else if (adBreak.getAbsoluteEndPosition() >= totalTimelineLength) {
                return -1;
            } else {
                return midrollPodsCount;
            }
        }
        return null;
    }

    private Long getAdsPodTimeOffset() {
        AdBreak adBreak = getCurrentAdBreak();
        return adBreak != null ? adBreak.getAbsoluteStartPosition() : null;
    }

    private long getAudibleDuration() {
        // Ad duration minus the time the volume monitor saw the volume at zero; getAdInsight
        // leaves a negative result out.
        return currentAd.getDuration() - getVolumeChangeMonitor().getVolumeZeroDuration();
    }

    private AdBreak getCurrentAdBreak() {
        // The current break is the one found at the pod's own start position.
        return currentAdPod.getAdBreakAt(currentAdPod.getAbsoluteStartPosition());
    }

    private AdInsight.AdPodType getCurrentAdPodType() {
        // Live content is always reported as a midroll, without any break lookup.
        if (isLive) {
            return AdInsight.AdPodType.MID;
        }

        AdBreak adBreak = getCurrentAdBreak();

        if (adBreak != null) {
            long startPosition = adBreak.getAbsoluteStartPosition();
            if (startPosition <= 0) {
                return AdInsight.AdPodType.PRE;
            } else if (adBreak.getAbsoluteEndPosition() >= totalTimelineLength) {
                return AdInsight.AdPodType.POST;
            } else {
                return AdInsight.AdPodType.MID;
            }
        }
        return null;
    }

    // Built lazily from the ad view's context, so adView must be set before the first call.
    private VolumeChangeMonitor getVolumeChangeMonitor() {
        if (volumeChangeMonitor == null) {
            volumeChangeMonitor = new VolumeChangeMonitor(adView.getContext());
        }
        return volumeChangeMonitor;
    }

    // Applies the same start and end tests as the pod type but has no live shortcut;
    // getAdPodInsight uses it to decide whether to advance midrollPodsCount.
    private boolean isMidroll() {
        AdBreak adBreak = getCurrentAdBreak();
        if (adBreak == null) {
            return false;
        }

        long startPosition = adBreak.getAbsoluteStartPosition();
        if (startPosition <= 0) {
            return false;
        }

        return adBreak.getAbsoluteEndPosition() < totalTimelineLength;
    }

    private void handleAdPaused(Event event) {
        isAdInsightTimerTaskPaused = true;
    }

    private void handleAdResumed(Event event) {
        isAdInsightTimerTaskPaused = false;
    }

    private void handleSkipAd(Event event) {
        adsAdSkipped = true;
    }

    private void handleClickLinearCreative(Event event) {
        adsAdInteraction = true;
    }

    /**
     * Finishes the timer tasks associated with ad insights.
     * @exclude
     */
    public void finishAdInsightsTimerTasks() {
        // cancel stops future ticks and purge drops the cancelled task from the queue. A cancelled
        // Timer cannot be scheduled again, so each start creates a new one.
        getVolumeChangeMonitor().stopMonitoring();
        if (adInsightsTimer != null) {
            adInsightsTimer.cancel();
            adInsightsTimer.purge();
        }
    }

    /**
     * Gets an ad insight for the given event name, ad pod, and ad.
     * @param eventName the event name.
     * @param adPod the ad pod.
     * @param ad the ad.
     * @return the ad insight.
     * @exclude
     */
    public AdInsight getAdInsight(String eventName, AdPod adPod, Ad<?> ad) {
        // These fields are set first because every helper in the builder chain reads them.
        this.currentAdPod = adPod;
        this.currentAd = ad;

        AdInsight.Builder builder = new AdInsight.Builder()
                .setEventName(eventName)
                .setAdsAdSystem(currentAd.getAdSystem())
                .setAdsPodIndex(getAdsPodIndex())
                .setAdsAdIndex(getAdsAdIndex())
                .setAdsAdIsci(currentAd.getCreativeAdId())
                .setAdsAdCreativeId(currentAd.getCreativeId())
                .setAdsAdDuration(AdInsightsUtil.millisToSeconds(currentAd.getDuration()))
                .setAdsAdTitle(currentAd.getTitle());

        // Only the completion event carries the audible, play, skip and interaction values
        // gathered during the ad.
        if (eventName.equals("ad_complete")) {
            long audibleDuration = getAudibleDuration();
            if (audibleDuration >= 0) {
                builder.setAdsAdAudibleDuration(AdInsightsUtil.millisToSeconds(audibleDuration));
            }

            if (adsAdPlayDuration >= 0) {
                builder.setAdsAdPlayDuration(adsAdPlayDuration);
            }

            builder.setAdsAdSkipped(adsAdSkipped);
            builder.setAdsAdInteraction(adsAdInteraction);
        }

        // -1L is passed as the fallback value. Only a positive offset is reported, so a zero or
        // negative result leaves the field unset.
        long skipOffset = Convert.toLong(Double.valueOf(AdInsightsUtil.millisToSeconds(currentAd.getSkipOffset())), -1L);
        if (skipOffset > 0) {
            builder.setAdsAdSkipTimeOffset(skipOffset);
        }

        return builder.build();
    }

    /**
     * Gets an ad pod insight for the given event name and ad pod.
     * @param eventName the event name.
     * @param adPod the ad pod.
     * @return an instance of {@link AdInsight} with the given parameters.
     * @exclude
     */
    public AdInsight getAdPodInsight(String eventName, AdPod adPod) {
        // Only the pod field is replaced; currentAd keeps the last ad given to getAdInsight.
        this.currentAdPod = adPod;
        AdInsight.Builder builder = new AdInsight.Builder()
                .setEventName(eventName)
                .setAdsPodIndex(getAdsPodIndex())
                .setAdsPodAdCount(getAdsPodAdsCount())
                .setAdsPodDuration(AdInsightsUtil.millisToSeconds(currentAdPod.getDuration()))
                .setAdsPodHost(SSAI_HOST)
                .setAdPodType(getCurrentAdPodType())
                .setAdsPodRequestMode(AdInsight.AdsPodRequestMode.ON_LOAD)
                .setAdsPodTimeOffset(getAdsPodTimeOffset());

        // The count advances after the builder has read it, so this pod's insight keeps its own
        // index and the next midroll gets the following number.
        if (eventName.equals("ad_mode_complete")) {
            if (isMidroll()) {
                midrollPodsCount++;
            }
        }

        return builder.build();
    }

    /**
     * Resets the values associated with ad insight.
     * @exclude
     */
    @SuppressWarnings("ConstantConditions")
    public void resetAdInsightValues() {
        // Clears per-ad state before a new ad; midrollPodsCount, isLive and the timeline length
        // are kept.
        adViewableImpressionTriggered = false;
        isAdInsightTimerTaskPaused = false;
        adsAdInteraction = false;
        adsAdSkipped = false;
        adsAdPlayDuration = 0;
        adViewableSeconds = 0;
    }

    /**
     * Sets the ad view.
     * @param adView the ad view.
     * @exclude
     */
    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Sets whether the content is live.
     * @param isLive whether this is live video or not.
     * @exclude
     */
    public void setIsLive(boolean isLive) {
        this.isLive = isLive;
    }

    /**
     * @param totalTimelineLength the total timeline length.
     * @exclude
     */
    public void setTotalTimelineLength(long totalTimelineLength) {
        this.totalTimelineLength = totalTimelineLength;
    }

    /**
     * Start the ad insights timer task.
     * @param adPod the ad pod.
     * @param ad the ad.
     * @exclude
     */
    public void startAdInsightTimerTasks(final AdPod adPod, final Ad<?> ad) {
        // Starts volume monitoring, then schedules a tick that runs at once and every 1000 ms
        // after that on the Timer's thread.
        getVolumeChangeMonitor().startMonitoring();

        adInsightsTimer = new Timer();
        adInsightsTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (! isAdInsightTimerTaskPaused) {
                    emitAdViewableImpressionIfNeeded(adPod, ad);
                    // Adds one second per unpaused tick until the count reaches the ad's duration
                    // in seconds; for a 15 second ad it stops at 15.
                    if (adsAdPlayDuration < AdInsightsUtil.millisToSeconds(ad.getDuration())) {
                        adsAdPlayDuration++;
                    }
                }
            }
        }, 0, 1000);
    }

}
