/*
 * Turns Brightcove player events into actions on the video player controller, with the branch
 * fixed at construction by eventType. Branch 0 searches an ad's creatives for a companion with a
 * matching framework and a non-empty iframe URL, then pauses the video and hands focus to the
 * interactive ad view. Branch 1 forwards ad progress to the ad wrapper and restarts the progress
 * job. The remaining branch clears interactive ad state and marks playback as playing. All
 * branches work through the controller's shared jobs, flags and views.
 */
package nz.co.obretor.ondemand.player

import android.support.v4.media.session.PlaybackStateCompat
import android.view.WindowManager
import com.welveza.core4.util.postDelayed
import com.brightcove.iabparser.vast.Ad
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent

/**
 * Player events of [OnDemandVideoPlayerControllerTV]: 0 checks an ad for an interactive companion,
 * 1 reports ad progress, any other value handles the start of playback.
 */
internal class VideoPlayerEventListener(
    val controller: OnDemandVideoPlayerControllerTV,
    val eventType: Int
) : EventListener {

    override fun processEvent(event: Event) {
        when (eventType) {
            0 -> {
                with(controller) {
                    hideFullscreenOverlay()

                    // Events without a VAST ad or without inline creatives stop here, after the
                    // overlay has already been hidden.
                    val ad = event.properties["vastAd"] as? Ad ?: return
                    val creatives = ad.inLine?.creatives ?: return
                    for (creative in creatives) {
                        val companionList = creative.companionAds?.companionList ?: continue
                        for (companion in companionList) {
                            // The framework name is compared ignoring case; companions with no
                            // framework are skipped.
                            if (companion.apiFramework?.equals("innovid", true) != true) continue
                            val iFrameResource = companion.iFrameResource ?: continue
                            val interactiveAdUrl: String = iFrameResource.text
                            if (interactiveAdUrl.isEmpty()) continue
                            val adId: String = ad.id
                            // Skip blank ids and the ad that is already loaded
                            if (adId.isBlank() || adId == (innovidAdWrapper?.advertisingId ?: "")) continue

                            // Only the first qualifying companion is used, since the return after
                            // launching ends both loops. The wrapper is configured before loadAd,
                            // and controls are hidden and the loader shown before focus moves to
                            // the ad view.
                            videoPlayer?.pause()
                            innovidAdWrapper?.configure(interactiveAdUrl, adId)
                            innovidView?.isFocusable = true
                            activity?.window?.setFlags(
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            )
                            innovidAdWrapper?.loadAd()
                            controlsHolder?.hideControlsJob?.cancel()
                            controlsHolder?.showControls(false)
                            setLoaderVisible(0L, true)
                            innovidView?.requestFocus()
                            // Cancelling the previous job first means only one interactive-ad
                            // check is pending at a time.
                            pendingJob?.cancel()
                            pendingJob = mainScope.launch {
                                checkAndStartInteractiveAd()
                            }
                            return
                        }
                    }
                }
            }
            1 -> {
                with(controller) {
                    // The previous progress job is cancelled so each progress event leaves at most
                    // one scheduled update running.
                    scheduledJob?.cancel()
                    hideFullscreenOverlay()

                    // Both integer properties are divided by 1000, so a playhead of 15000 becomes
                    // 15.0.
                    val playheadMillis = event.getIntegerProperty("progressBarPlayheadPosition").toDouble() / 1000
                    val durationMillis = event.getIntegerProperty("duration").toDouble() / 1000
                    innovidAdWrapper?.reportPlaybackProgress(
                        InnovidAdWrapper.SSAIPlaybackState.PLAYING,
                        playheadMillis,
                        durationMillis
                    )

                    // The progress job starts only after the wrapper reports a loaded URL.
                    if (innovidAdWrapper?.urlLoaded == true) { // start tracking progress for interactive ads
                        scheduledJob = mainScope.launch {
                            scheduleInnovidAdProgressUpdate(playheadMillis, durationMillis)
                        }
                    }
                }
            }
            else -> {
                with(controller) {
                    // Locking on the controller keeps concurrent start events from both posting
                    // the did-play runnable. It is posted 500 ms later only while pendingAutoplay
                    // is false, and the flag is set right after, so repeated start events don't
                    // post it again.
                    synchronized(controller) {
                        resetInnovidAd()
                        hideFullscreenOverlay()
                        setLoaderVisible(0L, false)
                        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
                        if (!pendingAutoplay) {
                            postDelayed(500L, onDidPlayEventRunnable)
                            pendingAutoplay = true
                        }

                        // Resuming after an ad reports the unpause to both analytics versions,
                        // then clears isAdPlaying so the next start event doesn't report it again.
                        if (presenter.isAdPlaying) {
                            presenter.segmentHelper?.trackVideoEvent(
                                AnalyticsEvent.VIDEO_UNPAUSE
                            )
                            presenter.segmentHelper?.trackVideoEvent(
                                AnalyticsEvent.VIDEO_UNPAUSE,
                                useV2 = true
                            )
                            presenter.isAdPlaying = false
                        }
                    }
                    // The controls are refreshed after the lock is released.
                    controlsHolder?.refresh()
                }
            }
        }
    }
}
