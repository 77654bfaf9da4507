package com.brightcove.ssai.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.Emits;
import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.ListensFor;
import com.brightcove.player.view.BaseVideoView;
import com.brightcove.ssai.ad.Ad;
import com.brightcove.ssai.ad.AdBreak;
import com.brightcove.ssai.ad.AdPod;
import com.brightcove.ssai.ad.AdPodListener;
import com.brightcove.ssai.player.PlaybackListener;
import com.brightcove.ssai.seek.LastAdSeekStrategy;
import com.brightcove.ssai.seek.NoAdSeekStrategy;
import com.brightcove.ssai.seek.SeekListener;
import com.brightcove.ssai.timeline.ticker.TickerObserver;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Queue;
import java.util.Set;

/**
 * Turns ticks into an absolute playhead and reports ad pod start and end to listeners. Seeks that
 * cross an ad pod are redirected to play that pod first, then return to the requested position.
 */
@ListensFor(events = {"skipAd"})
@Emits(events = {"seekTo"})
public class TimelineManager extends AbstractComponent implements TickerObserver, PlaybackListener {
    /**
     * Ads state
     */
    private boolean mIsPlayingAd;

    // The AdPod crossed by a seek while paused; it is played on the next play.
    private AdPod mAdPodCrossedBySeeking;


    /**
     * Marks a playhead position that has not been set yet.
     */
    private static final long NON_STARTED_POSITION = -1;


    /**
     * The underlying baseVideoView to get info about playback at ticker interval.
     */
    private final BaseVideoView mBaseVideoView;

    /**
     * The absolute playheadPositon. It refers to the relative playheadPositon + ads duration
     * that are between 0 and relative playheadPositon.
     */
    private long mAbsolutePlayheadPositionMs;

    /**
     * The playhead position relative to the content, without ads.
     */
    private long mCurrentRelativePlayheadPosition;

    /**
     * The duration of the playing AdPod, or the content length when no ad is playing.
     */
    private long mCurrentRelativeDuration;

    /**
     * The list of registered {@link AdPodListener}
     */
    private Set<AdPodListener> mAdPodListeners = new LinkedHashSet<AdPodListener>();

    /**
     * The absolute playhead position of the last tick, used as pivot when seeking.
     */
    private long mPivoteStartPositionForSeeking;

    /**
     * The underlying timeline.
     */
    private final Timeline mTimeline;

    /**
     * True if jump back to position before playAd, otherwise false.
     */
    private boolean mResumeVideoAfterPlayAd = false;

    // To keep track of the playing pod.
    private AdPod mSavedAdPod;

    /**
     * The relative playhead position on Seek Event detected.
     */
    private long mRelativePositionOnDetectedSeekEvent = 0L;

    /**
     * Constructor.
     *
     * @param baseVideoView The baseVideoView this components attaches to.
     * @param timeline      The {@link Timeline} for this component.
     */
    public TimelineManager(@NonNull BaseVideoView baseVideoView,
                           @NonNull Timeline timeline) {
        super(baseVideoView.getEventEmitter(), TimelineManager.class);
        mBaseVideoView = baseVideoView;
        mTimeline = timeline;

        addListener("skipAd", new SkipAdHandler());
    }

    /**
     * Return the AdPod to play for a seek to the given relative position.
     *
     * @return The desired AdPod.
     */
    private AdPod getAdPodOnDetectedSeekEvent(long relativeSeekPosition) {

        // Set startPosition to 0 if NON_STARTED_POSITION still saved (0 means no Ads played yet).
        long startPosition = mAbsolutePlayheadPositionMs == NON_STARTED_POSITION
                            ? 0 : mAbsolutePlayheadPositionMs;

        // calculate the absoluteEndPosition to get the list of adPods to search within.
        long absoluteEndPosition = mTimeline.getAbsolutePlayheadPosition(relativeSeekPosition);


        // Check if user has performed a backward seeking.
        boolean isBackwardSeeking = absoluteEndPosition <= startPosition;

        // The seek strategy depends on play state and direction. Playing forward: the last crossed
        // pod plays. Paused: a pod plays only if the last tick position is not past the target.
        // Playing backward: no pod plays.
        Queue<AdPod> adPodQueue;
        LastAdSeekStrategy lastAdSeekStrategy = new LastAdSeekStrategy();

        NoAdSeekStrategy noAdSeekStrategy = new NoAdSeekStrategy();

        // Use the current startPosition when playing and moving forward (from left to right).
        if (mBaseVideoView.isPlaying() && !isBackwardSeeking){

            adPodQueue = lastAdSeekStrategy.selectAdPods(mTimeline, startPosition, absoluteEndPosition);
        }
         // Skipping an ad : when user has crossed an adpod and paused inbetween.
        else if (!mBaseVideoView.isPlaying() && !isBackwardSeeking){
             // first need to check if crossing adpods
            if (mPivoteStartPositionForSeeking <= absoluteEndPosition){
                adPodQueue = lastAdSeekStrategy.selectAdPods(mTimeline, startPosition, absoluteEndPosition);
            }
            else{
                adPodQueue = noAdSeekStrategy.selectAdPods(mTimeline, startPosition, absoluteEndPosition);
            }

        }
        // Paused and seeking backward.
        else if (!mBaseVideoView.isPlaying() && isBackwardSeeking){
            if (mPivoteStartPositionForSeeking <= absoluteEndPosition){
                adPodQueue = lastAdSeekStrategy.selectAdPods(mTimeline, mPivoteStartPositionForSeeking, absoluteEndPosition);
            }
            else {
                adPodQueue = noAdSeekStrategy.selectAdPods(mTimeline, startPosition, absoluteEndPosition);
            }
        }
        else {
            adPodQueue = noAdSeekStrategy.selectAdPods(mTimeline, startPosition, absoluteEndPosition);
        }

        // poll returns null on an empty queue, meaning no pod should play.
        return adPodQueue.poll();

     
    }

    /**
     * Emit a seekTo event to the given position.
     *
     * @param absolutePosition The playhead position in ms.
     * @param relativePosition The position relative to the content.
     */
    private void jumpTo(long absolutePosition, long relativePosition) {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        // Int casts overflow past Integer.MAX_VALUE ms (about 24.8 days). The Long entries carry
        // the full value.
        properties.put("seekPosition", (int) absolutePosition);
        properties.put("seekPositionLong", absolutePosition);
        properties.put("originalSeekPosition", (int) relativePosition);
        properties.put("originalSeekPositionLong", relativePosition);

        mBaseVideoView.getEventEmitter().emit("seekTo", properties);
    }

    /**
     * Notify registered listener onAdPodEnd.
     *
     * @param finishedPod The just finished AdPod.
     */
    private void onAdPodEnded(AdPod finishedPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodEnded(finishedPod);
        }

        // This is set by playAdPod. After the pod, playback jumps back to the content position
        // saved at seek time, converted to absolute now. The flag is cleared so this happens only
        // once.
        if (mResumeVideoAfterPlayAd) {
            // Convert the relative position to absolute.
            long absolutePosition =
                    mTimeline.getAbsolutePlayheadPosition(mRelativePositionOnDetectedSeekEvent);
            // Jump back to position before playAd.
            jumpTo(absolutePosition, mRelativePositionOnDetectedSeekEvent);
            mResumeVideoAfterPlayAd = false;
        }
    }

    /**
     * Notify registered listener that the this manager is started playing
     * a new AdPod.
     *
     * @param startingPod A started AdPod.
     */
    private void onAdPodStarted(AdPod startingPod) {
        for (AdPodListener adPodListener : mAdPodListeners) {
            adPodListener.onAdPodStarted(startingPod);
        }
    }

    /**
     * Starts playing adPod at the specified position.
     *
     * @param position The desired position to resume.
     */
    private void playAdPod(long position, long relativePosition) {
        // Clearing the crossed pod stops onPlay from replaying it. The resume flag makes
        // onAdPodEnded jump back afterwards. The playhead is set now so it is current before the
        // next tick.
        mAdPodCrossedBySeeking = null;
        mResumeVideoAfterPlayAd = true;
        mAbsolutePlayheadPositionMs = position;
        jumpTo(position, relativePosition);
    }


    /**
     * Emit a seekTo event for the given relative position.
     *
     * @param relativePosition The desired relative position.
     */
    private void triggerSeekEvent(long relativePosition){
        // Clears any pending resume so a plain seek is not followed by a later jump back.
        mResumeVideoAfterPlayAd = false;
        mAbsolutePlayheadPositionMs = mTimeline.getAbsolutePlayheadPosition(relativePosition);
        jumpTo(mAbsolutePlayheadPositionMs, relativePosition);
    }


    private void updateAdState(boolean shouldPlayingAd) {
        // Listeners fire only on a change of state. The pod is saved at start because at the end
        // the playhead has left it and getAdPodAt would no longer find it. The saved pod may still
        // be null if no pod was found.
        if (mIsPlayingAd != shouldPlayingAd) {
            mIsPlayingAd = shouldPlayingAd;
            if (mIsPlayingAd) {
                mSavedAdPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
                onAdPodStarted(mSavedAdPod);
            } else {
                onAdPodEnded(mSavedAdPod);
                mSavedAdPod = null;
            }
        }
    }

    // LinkedHashSet ignores duplicates and returns false for them. Listeners are notified in
    // registration order.
    public boolean addAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.add(adPodListener);
    }

    public long getContentLength() {
        return mTimeline.getContentLength();
    }

    public long getCurrentAbsolutePlayheadPosition() {
        return mAbsolutePlayheadPositionMs;
    }

    public long getCurrentRelativeDuration() {
        return mCurrentRelativeDuration;
    }

    public long getCurrentRelativePlayheadPosition() {
        return mCurrentRelativePlayheadPosition;
    }

    @Nullable
    public Ad getPlayingAd() {
        Ad playingAd = null;
        AdPod playingAdPod = getPlayingAdPod();
        if (playingAdPod != null) {
            AdBreak adBreak = playingAdPod.getAdBreakAt(mAbsolutePlayheadPositionMs);
            if (adBreak != null) {
                playingAd = adBreak.getAdAt(mAbsolutePlayheadPositionMs);
            }
        }
        return playingAd;
    }

    @Nullable
    public AdPod getPlayingAdPod() {
        return mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
    }

    @NonNull
    public Timeline getTimeline() {
        return mTimeline;
    }

    public long getTotalLength() {
        return mTimeline.getTotalLength();
    }

    public boolean isPlayingAd() {
        return mIsPlayingAd;
    }

    @Override
    public void onComplete(long playheadPosition) {
        // If the stream completes during an ad, this still delivers the pod-end event.
        updateAdState(false);
    }

    @Override
    public void onPause(long position) {

    }

    @Override
    public void onPlay(long position) {
        // Play the AdPod crossed by seeking, if any.
        if (mAdPodCrossedBySeeking != null) {
            // A pod crossed while paused plays now. Its end returns to the saved seek position.
            playAdPod(mAdPodCrossedBySeeking.getAbsoluteStartPosition(), mRelativePositionOnDetectedSeekEvent);
        }
    }

    @Override
    public void onTick(long contentPlayhead, long duration) {
		// Drop ticks with playhead position and content duration mismatches.
        if (duration > mTimeline.getTotalLength()) {
            return;
        }

        // The second tick argument is used as the absolute playhead. It is also kept as the pivot
        // that the next seek compares against.
        mPivoteStartPositionForSeeking = duration;

        mAbsolutePlayheadPositionMs = duration;

		if (duration > mTimeline.getTotalLength()) {
			mAbsolutePlayheadPositionMs = mTimeline.getTotalLength() - 1;
		}

        boolean isPlayingAd = mTimeline.isPlayingAd(mAbsolutePlayheadPositionMs);
        updateAdState(isPlayingAd);

        long currentRelativeDuration;
        if (isPlayingAd) {
            AdPod adPod = mTimeline.getAdPodAt(mAbsolutePlayheadPositionMs);
            // 0 when the timeline finds no pod at this position.
            currentRelativeDuration = adPod != null ? adPod.getDuration() : 0;
        } else {
            currentRelativeDuration = mTimeline.getContentLength();
        }

        long contentPlayheadPosition =
                mTimeline.getRelativePlayheadPosition(mAbsolutePlayheadPositionMs);

        mCurrentRelativeDuration = currentRelativeDuration;
        mCurrentRelativePlayheadPosition = contentPlayheadPosition;
    }

    public boolean removeAdPodListener(@NonNull AdPodListener adPodListener) {
        return mAdPodListeners.remove(adPodListener);
    }

    public void removeAllAdPodListeners() {
        mAdPodListeners.clear();
    }

    // Listeners are removed too, so they must be added again after a reset.
    public void reset() {
        mAbsolutePlayheadPositionMs = 0;

        mPivoteStartPositionForSeeking = 0;
        mIsPlayingAd = false;
        mResumeVideoAfterPlayAd = false;
        mCurrentRelativeDuration = 0;
        mCurrentRelativePlayheadPosition = 0;
        mSavedAdPod = null;
        mRelativePositionOnDetectedSeekEvent = 0;
        mAdPodCrossedBySeeking = null;
        removeAllAdPodListeners();
    }

    /**
     * Seek Listener for onSeekTo and onSeekEnd events.
     */
    private SeekListener seekListener = new SeekListener() {

        // Four cases, by play state and whether the seek crossed a pod. Playing with a pod: play
        // it, then resume. Playing without one: plain seek. Paused with a pod: remember it for
        // onPlay and seek now. Paused without one: plain seek.
        @Override
        public void onSeekTo(long contentPlayheadPosition) {

            // Save the position.
            mRelativePositionOnDetectedSeekEvent = contentPlayheadPosition;

            AdPod adPod = null;

            // Check if Ads are disabled to avoid creating Ad pod.
            boolean adsDisabled = mBaseVideoView.getPlaybackController().isAdsDisabled();

            if (!adsDisabled){
                adPod = getAdPodOnDetectedSeekEvent(contentPlayheadPosition);
            }

            // With ads disabled, adPod stays null, so only plain seeks happen.
            if (mBaseVideoView.isPlaying() && adPod != null){
                //Jump to pod and keep seeking the final one (pivote).
                playAdPod(adPod.getAbsoluteStartPosition(), contentPlayheadPosition);
            }
            else if (mBaseVideoView.isPlaying() && adPod == null){
                // A remembered pod lying after the new target is forgotten, so it is not played on
                // the next play.
                triggerSeekEvent(contentPlayheadPosition);
                // Forget the crossed pod if seeking back before it.
                if (mAdPodCrossedBySeeking != null && contentPlayheadPosition < mAdPodCrossedBySeeking.getRelativeStartPosition()){
                    mAdPodCrossedBySeeking = null;
                }
            }
            // triggering onPlay() implies jumpTo Ad pod.
            else if (!mBaseVideoView.isPlaying() && adPod != null){
                // While paused the pod is not played yet; onPlay starts it.
                mAdPodCrossedBySeeking = adPod;
                //keep seeking.
                triggerSeekEvent(contentPlayheadPosition);
            }
            else if(!mBaseVideoView.isPlaying() && adPod == null) {
                triggerSeekEvent(contentPlayheadPosition);
                // Forget the crossed pod if seeking back before it.
                if (mAdPodCrossedBySeeking != null && contentPlayheadPosition < mAdPodCrossedBySeeking.getRelativeStartPosition()){
                    mAdPodCrossedBySeeking = null;
                }
            }
        }

        @Override
        public void onSeekEnd() {

        }
    };

    /**
     * Return the seekListener defined in this class
     *
     * @return The desired SeekListener.
     */
    public SeekListener getSeekListener() { return this.seekListener; }

    /**
     * SkipAdHandler handles SKIP_AD event.
     */
    public class SkipAdHandler implements EventListener {

        /**
         * Prefers the long property and falls back to the int one. A position of -1 means no jump.
         */
        @Override
        public void processEvent(Event event) {
            long desiredPosition;
            boolean hasSeekPositionLong = event.getProperties().containsKey("seekPositionLong");
            if (hasSeekPositionLong) {
                desiredPosition = (long) event.getLongProperty("seekPositionLong");
            } else {
                desiredPosition = event.getIntegerProperty("seekPosition");
            }

            if (desiredPosition != -1) {
                // convert the position to a content position.
                long contentPosition =
                        mTimeline.getContentPlayheadPosition(desiredPosition);
                jumpTo(desiredPosition, contentPosition);
            }

        }
    }
}
