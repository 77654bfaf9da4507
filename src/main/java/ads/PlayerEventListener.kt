/*
 * Reacts to player events on behalf of one player controller, running the branch chosen by the
 * integer given at construction. Most branches read event properties and then change the
 * controller's state, such as lastException, isAdInProgress and the media session playback state,
 * or report progress and analytics through the controller's presenter. Ad start sets
 * isAdInProgress to true and ad completion clears it, and AdOverlayListener declines to show a
 * pause ad while it is set. Any value other than 0 to 13, negatives included, runs the pause
 * branch.
 */
package ads

import android.support.v4.media.session.PlaybackStateCompat
import com.brightcove.player.controller.VideoPlaybackController
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.model.CuePoint
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.orhanobut.logger.Logger
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.service.PreferencesHelper
import nz.co.obretor.ondemand.common.util.NetworkHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerControllerTV
import nz.co.obretor.ondemand.player.OnDemandVideoPlayerPresenterTV
import nz.co.obretor.ondemand.support.util.EndOfEpisodeCountdownTimer
import kotlin.math.max

/**
 * An [EventListener] that runs the handler selected by the value passed into its constructor.
 *
 * @param controller The controller instance
 * @param eventType Which handler to run; values above 13 run the pause handler
 */
class PlayerEventListener(private val controller: OnDemandVideoPlayerControllerTV, private val eventType: Int) : EventListener {

    /**
     * The branch depends only on eventType, never on the event's own type, so each instance has to
     * be registered for the single event its number handles.
     */
    override fun processEvent(event: Event) {
        when (eventType) {
            // Playback error
            0 -> {
                val crashlytics = FirebaseCrashlytics.getInstance()
                // Safe casts turn a missing or differently typed property into null instead of
                // throwing.
                val exception = event.getProperty("error") as? Exception
                val errorMessage = event.getProperty("errorMessage") as? String
                // When errorCode is absent or is not a String, the statusCode property is used
                // instead.
                val errorCode = event.getProperty("errorCode") as? String
                        ?: event.getProperty("statusCode") as? String

                // The network snapshot is taken for every error event, even when no exception
                // property is present.
                NetworkHelper.snapshotNetworkState(OnDemandApp.shared)
                // With no exception, nothing beyond the network snapshot happens.
                exception?.let {
                    controller.lastException = it
                    // Only the exception itself and its direct cause are checked, so an HTTP
                    // failure nested two levels deep takes the other path.
                    if (it is HttpDataSource.HttpDataSourceException
                            || it.cause is HttpDataSource.HttpDataSourceException) {
                        controller.reportPlaybackError(exception, errorCode, errorMessage)
                        controller.pausePlayback()
                        controller.cancelPendingJobs()
                        // Only the cause's message is searched, case-insensitively, so "Connection
                        // Timeout" matches. The message of a top-level HttpDataSourceException is
                        // never searched.
                        if (exception.cause?.message?.contains("timeout", true) == true) {
                            controller.showMessage("tagNoActiveNetwork")
                        } else {
                            controller.showMessage(null)
                        }
                    } else {
                        // If we hit a decoder error or a renderer error relating to MediaCodec,
                        // report it in crashlytics.
                        val decoderException = (exception as? MediaCodecRenderer.DecoderInitializationException) ?: exception.cause as? MediaCodecRenderer.DecoderInitializationException
                        // A decoder initialisation failure is recorded whether it is the exception
                        // or its direct cause.
                        decoderException?.let {
                            crashlytics.recordException(it)
                        }

                        val playbackException = (exception as? ExoPlaybackException) ?: exception.cause as? ExoPlaybackException

                        // A codec error is recognised only by renderer names in the message text.
                        // A decoder exception whose message lacks those names does not count.
                        val isCodecError = playbackException?.localizedMessage?.contains("MediaCodecVideoRenderer", true) == true || playbackException?.localizedMessage?.contains("MediaCodecAudioRenderer", true) == true
                        if (isCodecError) {
                            crashlytics.recordException(exception)
                        }

                        // When neither type matches, playback is left untouched. The error is
                        // recorded only when a player exists and reports that it is not playing.
                        if (playbackException == null && decoderException == null) {
                            if (controller.videoPlayer?.isPlaying() == false) {
                                crashlytics.recordException(exception)
                            }
                        } else {
                            // Cancel any pending work and show an error to the user.
                            controller.pausePlayback()
                            controller.cancelPendingJobs()
                            // Codec errors show the HDCP screen without calling
                            // reportPlaybackError. Other known playback errors are reported and
                            // then shown as the generic message.
                            if (isCodecError) {
                                controller.showHdcpError()
                            } else {
                                controller.reportPlaybackError(exception, errorCode, errorMessage)
                                controller.showMessage(null)
                            }
                        }
                    }
                }
            }

            1 -> {
                // Pops the current controller from the router.
                controller.router.popCurrentController()
            }

            // Seek
            2 -> {
                // Without a countdown timer, seek events are ignored.
                controller.countdownTimer?.let { timer ->
                    val seekToPosition = event.getIntegerProperty("originalSeekPosition")
                    // A creditsPosition of -1 means the post-play position was never set. A
                    // non-fatal error is recorded and the seek is skipped.
                    if (timer.creditsPosition == -1) {
                        FirebaseCrashlytics.getInstance().recordException(Exception("determinePostPlayCuePoint() should have been called when this object was constructed, but it wasn't"))
                    } else {
                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\nd::" + timer.determineLogTag() + " - " + "Timer: seekToPosition=${seekToPosition}ms, postPlayPosition=${timer.creditsPosition}ms")
                            timer.determineLogTag()
                        }
                        // Only act on seeks one second or further past the credits position
                        if (seekToPosition >= timer.creditsPosition + 1000) {
                            // With creditsPosition 60000, a seek to 61000 emits the event and a
                            // seek to 60999 does not. The emitted event carries creditsPosition,
                            // not the seek target.
                            timer.countdownState.onNext(EndOfEpisodeCountdownTimer.CountdownEvent.SeekEvent(timer.creditsPosition))
                        }
                    }
                }
            }

            // Captions turned on or off
            3 -> {
                // A failure anywhere in this branch is recorded rather than passed up to the
                // player.
                try {
                    val isTurnedOn: Boolean? = event.getProperty("captionsTurnedOn") as? Boolean

                    // A missing or non-Boolean captionsTurnedOn sends no analytics.
                    if (isTurnedOn != null) {
                        val presenter = controller.presenter

                        val captionsEvent = if (isTurnedOn) {
                            AnalyticsEvent.VIDEO_CAPTIONS_ON
                        } else {
                            AnalyticsEvent.VIDEO_CAPTIONS_OFF
                        }

                        // The same event is tracked twice, once through each tracking version.
                        presenter.segmentHelper?.trackVideoEvent(captionsEvent)
                        presenter.segmentHelper?.trackVideoEvent(captionsEvent, useV2 = true)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }

            4 -> {
                controller.controlsHolder?.let {
                    it.refresh()
                    // The property is compared with true, so a missing or non-Boolean value leaves
                    // the play/pause icon alone.
                    if (event.properties?.get("shouldAutoPlay") == true) {
                        controller.controlsHolder?.updatePlayPauseButtons(true)
                    }
                }
            }

            // Caption languages
            5 -> {
                // A languages value that is missing, empty or not an ArrayList all mark captions
                // as unavailable.
                val languages = event.properties["languages"] as? ArrayList<*>
                val captionsAvailable = languages != null && languages.isNotEmpty()

                val presenter = controller.presenter
                presenter.playbackHelper.hasCaptions = captionsAvailable
            }

            // Cue points
            6 -> {
                val presenter = controller.presenter
                val adCuePoints = arrayListOf<Int>()
                val codeCuePoints = arrayListOf<CuePoint>()

                // CODE cue points are kept whole and AD cue points only by position. Other types
                // are dropped. A null video still emits the event, with two empty lists.
                presenter.video?.cuePoints?.forEach { cp ->
                    if (cp.cuePointType == CuePoint.CuePointType.CODE) {
                        codeCuePoints.add(cp)
                    } else if (cp.cuePointType == CuePoint.CuePointType.AD) {
                        adCuePoints.add(cp.position)
                    }
                }

                presenter.viewStateSubject.onNext(OnDemandVideoPlayerPresenterTV.PresenterEvent.CuePointsLoaded(
                        codeCuePoints = codeCuePoints,
                        adCuePoints = adCuePoints))

                // The media session is created the first time cue points arrive and reused after
                // that.
                if (controller.mediaSession == null) {
                    controller.setupMediaSession()
                }
            }

            7 -> {
                if (controller.useSsai) {
                    // Only runs for SSAI playback.
                    controller.seekAndStart()
                }
            }

            // Ad playback started
            8 -> {
                val presenter = controller.presenter
                presenter.playbackHelper.contentPlaybackInterrupted()

                controller.hideFullscreenOverlay()

                controller.videoPlayer?.let {
                    // Progress is reported only past 100000 ms of relative position, so an ad at
                    // 90 s reports nothing.
                    if (it.getCurrentRelativePosition() > 100000) {
                        presenter.reportPlayProgress(it.getCurrentRelativePosition(), it.getDuration(), it.isPlayingAd(), false)
                    }

                    // The break is looked up by absolute position. A null position saves nothing, and
                    // so does a null videoId.
                    val adBreakPosition = it.watchedAdBreakAtPosition(it.getCurrentPosition())
                    adBreakPosition?.let { breakPosition ->
                        val videoId = presenter.getVideoId()
                        if (videoId != null) {
                            Logger.d("reportPlayProgress=$breakPosition")
                            PreferencesHelper.savedWatchedPosition(videoId, breakPosition)
                        }
                    }
                }

                // Set last, so AdOverlayListener stops showing pause ads until the completion
                // branch clears the flag.
                controller.isAdInProgress = true
            }

            9 -> {
                controller.hideFullscreenOverlay()
                // The loader is hidden with no delay before post-play is shown.
                controller.setLoaderVisible(0L, false)
                controller.showPostPlay()
            }

            // Ad playback completed
            10 -> {
                controller.isAdInProgress = false
                // The flag is cleared before resuming, so resumeAfterAd sees no ad in progress.
                controller.resumeAfterAd(true)
            }

            11 -> {
                // After destruction, the player and media session are left alone.
                if (!controller.isDestroyed) {
                    controller.videoPlayer?.let {
                        val presenter = controller.presenter
                        presenter.reportPlayProgress(it.getCurrentRelativePosition(), it.getDuration(), it.isPlayingAd(), false)
                    }
                    // Runs even when videoPlayer is null, as long as the controller is not
                    // destroyed.
                    controller.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                }
            }

            12 -> {
                if (!controller.isDestroyed) {
                    controller.setLoaderVisible(0L, false)
                    controller.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
                    controller.showPostPlay()
                }
            }

            13 -> {
                controller.videoPlayer?.let {
                    val presenter = controller.presenter
                    // Reports the relative position. Does nothing when there is no player.
                    presenter.reportPlayProgress(it.getCurrentRelativePosition(), it.getDuration(), it.isPlayingAd(), false)
                }
            }

            // Pause
            else -> {
                controller.videoPlayer?.let {
                    // The larger of the two positions is reported first, then playback is marked
                    // interrupted, then the relative position is reported again. With relative
                    // 300000 and absolute 420000, the reports are 420000 and then 300000.
                    val maxPosition = max(it.getCurrentRelativePosition(), it.getCurrentPosition())
                    val presenter = controller.presenter
                    presenter.reportPlayProgress(maxPosition, it.getDuration(), it.isPlayingAd(), false)

                    presenter.playbackHelper.contentPlaybackInterrupted()

                    presenter.reportPlayProgress(it.getCurrentRelativePosition(), it.getDuration(), it.isPlayingAd(), false)
                }

                // The paused state is set even when there is no player.
                controller.updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)

                // Passing false turns ads back on for this playback controller.
                val playbackController: VideoPlaybackController? = controller.videoView?.playbackController
                // re-enable ssai looping
                playbackController?.setAdsDisabled(false)
            }
        }
    }
}
