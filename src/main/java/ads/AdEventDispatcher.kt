/*
 * Routes Google IMA ad events to one of two TV player controllers and turns each event into player
 * actions. These actions pause and resume content, start the ad break, mark it active on the
 * controls, count down the seconds left and close the break. The two handlers follow the same
 * event-by-event steps and differ mainly in which controller members they call. Events not listed
 * reach a log line that is written only in debug builds.
 */
package ads

import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType.*
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.player.BasePlayerController
import nz.co.obretor.ondemand.player.BaseUniversalVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.LiveEpisodeVideoPlayerControllerTV
import nz.co.obretor.ondemand.tv.R

/**
 * The type flag, not the player's class, picks the handler. The player must be a
 * BaseUniversalVideoPlayerControllerTV when type is 0 and a LiveEpisodeVideoPlayerControllerTV
 * otherwise, or the cast in onAdEvent throws.
 */
class AdEventDispatcher(
    val player: BasePlayerController<*, *>,
    // 0 dispatches to the on-demand controller, any other value to the live episode controller
    val type: Int
) : AdEvent.AdEventListener {

    override fun onAdEvent(event: AdEvent) {
        when (type) {
            0 -> handleAdEvent(player as BaseUniversalVideoPlayerControllerTV<*, *>, event)
            else -> handleAdEventLive(player as LiveEpisodeVideoPlayerControllerTV, event)
        }
    }

    /**
     * Handles events for the live episode controller; every call goes through null-safe access, so
     * a missing view or ads manager turns that step into a no-op.
     */
    private fun handleAdEventLive(livePlayer: LiveEpisodeVideoPlayerControllerTV, event: AdEvent) {
        when (event.type) {
            // The ad is about to play, so the content video is paused first.
            CONTENT_PAUSE_REQUESTED -> livePlayer.videoView?.pause()
            CONTENT_RESUME_REQUESTED -> {
                // Content may resume: the controller's error handling is called with false to mark
                // a normal end of the ad, then the loader is hidden.
                livePlayer.handleAdError(false)
                // Reset to zero
                livePlayer.setLoaderVisible(0L, false)
            }
            // Starts the ads manager only when the presenter says a pre-roll should play;
            // otherwise the ready break is left unstarted.
            AD_BREAK_READY -> if (livePlayer.presenter.shouldPlayPreRoll()) {
                livePlayer.adsManager?.start()
            }
            STARTED -> livePlayer.showPreRollAd()
            LOADED -> {
                livePlayer.controlsHolder?.setAdBreakActive(true)
            }
            AD_PROGRESS -> {
                // Every progress tick sets this flag.
                livePlayer.adsRequested = true
                val currentPosition = livePlayer.adsManager?.adProgress?.currentTimeMs
                var duration = livePlayer.adsManager?.adProgress?.durationMs

                // A progress tick means the ad is playing, so the loader is hidden on each tick.
                livePlayer.setLoaderVisible(0L, false)

                // Falls back to the video view's duration when the ad progress gives none; with no
                // duration or position the countdown text is left unchanged.
                duration = duration ?: livePlayer.videoView?.durationLong

                if (duration != null && currentPosition != null) {
                    // Whole seconds left, truncated: duration 15000 ms and position 4200 ms give
                    // 10800 / 1000 = 10, shown through the plural string. At position 14500 ms the
                    // result is 0 and the ending text is shown instead, as it is for a position
                    // past the duration.
                    val remaining = (duration - currentPosition) / 1000
                    val remainingInt = remaining.toInt()
                    when {
                        remainingInt <= 0 -> livePlayer.prerollCountdownView?.let {
                            it.text = it.resources.getString(R.string.pre_roll_ending)
                        }
                        else -> livePlayer.prerollCountdownView?.let {
                            it.text = it.resources.getQuantityString(
                                R.plurals.ssai_message_ad_break_duration_countdown,
                                remainingInt,
                                remainingInt
                            )
                        }
                    }
                }
            }
            AD_BREAK_ENDED -> {
                // Tells listeners on the video view's event emitter that the break is over, then
                // disables further ads on its playback controller.
                livePlayer.videoView?.eventEmitter?.emit("adBreakCompleted")
                livePlayer.videoView?.playbackController?.setAdsDisabled(true)
            }
            // These events are listed with no action so they don't fall through to the else branch
            // and its debug log.
            ALL_ADS_COMPLETED -> Unit
            COMPLETED -> Unit
            FIRST_QUARTILE -> Unit
            MIDPOINT -> Unit
            TAPPED -> Unit
            THIRD_QUARTILE -> Unit
            SKIPPED -> Unit
            AD_BREAK_FETCH_ERROR -> {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${livePlayer.determineLogTag()} - PREROLL_DEBUG: AD_BREAK_FETCH_ERROR ${event.adData}")
                }

                // A failed fetch still emits adBreakCompleted so listeners see the break close,
                // then the controller's error handling runs with true.
                livePlayer.videoView?.eventEmitter?.emit("adBreakCompleted")
                livePlayer.handleAdError(true)
            }
            else -> {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::${livePlayer.determineLogTag()} - ADS - Unhandled event: ${event.type}")
                }
            }
        }
    }

    /**
     * Same flow as handleAdEventLive, using the on-demand controller's own members for resuming,
     * starting the pre-roll and the countdown view.
     */
    private fun handleAdEvent(universalController: BaseUniversalVideoPlayerControllerTV<*, *>, event: AdEvent) {
        when (event.type) {
            CONTENT_PAUSE_REQUESTED -> universalController.videoView?.pause()
            CONTENT_RESUME_REQUESTED -> {
                universalController.resumeAfterAd(hasError = false)
                // Reset to zero
                universalController.setLoaderVisible(0L, false)
            }
            AD_BREAK_READY -> if (universalController.presenter.shouldPlayPreRoll()) {
                universalController.adsManager?.start()
            }
            STARTED -> universalController.startPreRollAd()
            LOADED -> {
                universalController.controlsHolder?.setAdBreakActive(true)
            }
            AD_PROGRESS -> {
                // Each progress tick marks the content as replayable.
                universalController.isReplayable = true
                val currentPosition = universalController.adsManager?.adProgress?.currentTimeMs
                var duration = universalController.adsManager?.adProgress?.durationMs
                universalController.setLoaderVisible(0L, false)
                duration = duration ?: universalController.videoView?.durationLong

                if (duration != null && currentPosition != null) {
                    // Same countdown as the live handler: truncated seconds left, with zero or
                    // less showing the ending text.
                    val remaining = (duration - currentPosition) / 1000
                    val remainingInt = remaining.toInt()
                    when {
                        remainingInt <= 0 -> universalController.adCountdownView?.let {
                            it.text = it.resources.getString(R.string.pre_roll_ending)
                        }
                        else -> universalController.adCountdownView?.let {
                            it.text = it.resources.getQuantityString(
                                R.plurals.ssai_message_ad_break_duration_countdown,
                                remainingInt,
                                remainingInt
                            )
                        }
                    }
                }
            }
            AD_BREAK_ENDED -> {
                universalController.videoView?.eventEmitter?.emit("adBreakCompleted")
                universalController.videoView?.playbackController?.setAdsDisabled(true)
            }
            ALL_ADS_COMPLETED -> Unit
            COMPLETED -> Unit
            FIRST_QUARTILE -> Unit
            MIDPOINT -> Unit
            THIRD_QUARTILE -> Unit
            SKIPPED -> Unit
            TAPPED -> Unit
            AD_BREAK_FETCH_ERROR -> {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ne::${universalController.determineLogTag()} - PREROLL_DEBUG: AD_BREAK_FETCH_ERROR ${event.adData}")
                }

                universalController.videoView?.eventEmitter?.emit("adBreakCompleted")
                // The fetch failed, so the controller resumes with hasError true after the break
                // is closed for listeners.
                universalController.resumeAfterAd(hasError = true)
            }
            else -> {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::${universalController.determineLogTag()} - ADS - Unhandled event: ${event.type}")
                }
            }

        }

    }

}
