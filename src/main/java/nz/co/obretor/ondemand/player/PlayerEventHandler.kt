/*
 * Turns player events and timed stream metadata into player-controller actions for ads, errors and
 * playback state. One instance is built per event kind, and processEvent branches on the eventType
 * it was given: 0 handles playback starting, 1 handles errors, 2 handles a VAST ad that may carry
 * an interactive companion, and anything else handles ad progress. onMetadata reads a duration
 * from the first metadata entry and uses the presenter's watched-break list to either seek past an
 * ad break already seen or record a new one. Both paths share state held on the controller and
 * presenter, such as resumePosition, lastPosition, lastException, currentAdBreak and the ad jobs.
 */
package nz.co.obretor.ondemand.player

import android.support.v4.media.session.PlaybackStateCompat
import android.view.WindowManager
import ads.AdBreakRange
import com.welveza.core4.util.postDelayed
import com.brightcove.iabparser.vast.Ad
import com.brightcove.player.display.ExoPlayerVideoDisplayComponent
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.util.NetworkHelper
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Works only through the controller and its presenter, so every change it makes is visible to
 * other code that reads their fields.
 */
class PlayerEventHandler(val controller: BaseUniversalVideoPlayerControllerTV<*, *>, val eventType: Int) : EventListener, ExoPlayerVideoDisplayComponent.MetadataListener {

    /**
     * An empty or null metadata object does nothing; only the first entry is inspected, through
     * its string form.
     */
    override fun onMetadata(metadata: Metadata?) {
        if ((metadata?.length() ?: 0) > 0) {
            metadata?.get(0)?.let { metaData ->
                val text = metaData.toString()
                // indexOf returns -1 when the key is missing, and the check below also skips a
                // match at index 0.
                var startMarker = text.indexOf("durationMs=")
                // If the video position is not set yet use zero instead
                var currentPosition = controller.player?.getCurrentPosition() ?: 0
                if (startMarker > 0) {
                    // Adds the 11 characters of "durationMs=", so the substring starts at the
                    // number. For a text ending "durationMs=30000, id=x]", the two substringBefore
                    // calls leave "30000", which parses to 30000.
                    startMarker += 11
                    val endMarker = text.substring(startMarker)
                    // Get the value after durationMs= and try to parse it
                    endMarker.substringBefore(',').substringBefore(']').toLongOrNull()
                            ?.let {
                                // A duration of zero or less means no ad break, which is handled
                                // in the else branch by restoring the resume position.
                                if (it > 0) {
                                    val adPresenter = controller.presenter
                                    // Probes one second ahead, so a position just before a watched
                                    // range still counts as inside it. For example, with the
                                    // current position at 120000 the probe is 121000, which
                                    // matches a range of 121000 to 150000.
                                    val probePosition = currentPosition + 1000
                                    val existingBreak = adPresenter.watchedAdBreaks.find { adBreakRange -> adBreakRange.start <= probePosition && adBreakRange.end > probePosition }
                                    // On a match the player is paused, seeked to the range end and
                                    // restarted, and the method returns without starting new ad
                                    // tracking.
                                    if (existingBreak != null) {
                                        // Already watched ad break: pause the player and skip to the end of the range
                                        controller.videoView?.pause()
                                        val positionToSeekTo = controller.presenter
                                                .watchedAdBreaks.find { adBreakRange -> adBreakRange.start <= probePosition && adBreakRange.end >= probePosition }?.end

                                        positionToSeekTo?.let {
                                            controller.player?.seekTo(it)
                                        }
                                        controller.controlsHolder?.setAdBreakActive(false)
                                        controller.videoView?.start()
                                        return
                                    }
                                    // The resume point is the current position plus the ad
                                    // duration. With a position of 120000 and a duration of 30000
                                    // it is 150000.
                                    val resumePositionForWatchedBreak = it.toLong().toInt() + currentPosition
                                    controller.resumePosition = resumePositionForWatchedBreak

                                    // Track a new ad break from the current position up to the resume position
                                    var presenter = controller.presenter
                                    // Takes the presenter's monitor and then its lock, nested in
                                    // that order, so that currentAdBreak, watchedAdBreaks and the
                                    // ad jobs change together.
                                    synchronized(presenter) {
                                        synchronized(presenter.lock) {
                                            // A pending break that starts at or before the current
                                            // position and ended no more than 30 s ago is clamped
                                            // and saved. For example, a break from 100000 to
                                            // 130000 at position 120000 is saved as 100000 to
                                            // 120000. Any other pending break is saved whole and
                                            // closed out.
                                            presenter.currentAdBreak?.let {
                                                // Save the current break if it overlaps the current position
                                                if (it.start <= currentPosition && (it.end >= currentPosition - 30000)) {
                                                    // Clamp the end of the break to the current position
                                                    if (it.end >= currentPosition) {
                                                        it.end = currentPosition
                                                    }
                                                    // Once clamped, the end can fall below the start
                                                    // only if the break began after the clamp point, and
                                                    // such an empty range is not stored.
                                                    if (it.end >= it.start) {
                                                        presenter.watchedAdBreaks.add(it)
                                                        presenter.mergeWatchedAdBreaks()
                                                    }
                                                } else {
                                                    presenter.watchedAdBreaks.add(it)
                                                    presenter.mergeWatchedAdBreaks()
                                                    // Only this branch schedules ad-end tracking and
                                                    // clears currentAdBreak before the new break
                                                    // replaces it.
                                                    presenter.scheduleAdEndTracking()
                                                    presenter.currentAdBreak = null
                                                }
                                            }
                                            // Start the new break one second before the current position
                                            currentPosition -= 1000
                                            // From the earlier example, the new break is 119000 to
                                            // 150000, because the start is moved back one second.
                                            presenter.currentAdBreak = AdBreakRange(currentPosition, resumePositionForWatchedBreak)
                                            // Cancels both earlier jobs so only one ad-start
                                            // tracking task runs. The new job is stored, so a
                                            // later break can cancel it in turn.
                                            presenter.adEndedJob?.cancel()
                                            presenter.adBreakJob?.cancel()
                                            presenter.adBreakJob = presenter.scope.launch {
                                                presenter.trackAdStartedTask()
                                            }
                                        }
                                    }
                                    controller.controlsHolder?.setAdBreakActive(true)
                                } else {
                                    controller.resumePosition = currentPosition
                                    controller.controlsHolder?.setAdBreakActive(false)
                                    // A non-positive duration ends ad mode at the current
                                    // position.
                                    controller.restoreResumePosition()
                                }
                            }
                }
            }
        }
    }

    override fun processEvent(event: Event) {
        val playbackController = controller
        when (eventType) {
            0 -> {
                // Hides loader 0 on every start, including when a pre-roll still has to play.
                controller.setLoaderVisible(0, false)

                val presenter = playbackController.presenter
                // The bookkeeping below runs only when no pre-roll is due. It clears pending
                // retries, resets the event duration timer and sends unpause analytics to both
                // tracking versions once.
                if (!presenter.shouldPlayPreRoll()) {
                    controller.cancelPendingRetry()
                    controller.isStartingVideo = false
                    controller.setLoaderVisible(0, false)

                    presenter.helper.resetEventDurationTimer()
                    if (presenter.isPaused) {
                        presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_UNPAUSE)
                        presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_UNPAUSE, useV2 = true)
                        presenter.isPaused = false
                    }

                    controller.hideFullscreenOverlay()
                    // The flag stays set for 500 ms after a start, and a repeat start within that
                    // window does not post a second reset.
                    if (!controller.delayedStartPosted) {
                        controller.delayedStartPosted = true
                        postDelayed(500L) { controller.delayedStartPosted = false }
                    }
                }

                // The playing state is reported whether or not a pre-roll is due.
                controller.reportPlaybackPosition(PlaybackStateCompat.STATE_PLAYING)

                (controller.videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent)?.let {
                    val presenter = playbackController.presenter
                    if (presenter.isPlaybackStarted) {
                        // The metadata listener is attached only after the presenter marks
                        // playback as started, so onMetadata does not run for earlier content.
                        it.setMetadataListener(playbackController.metadataListener)
                    }
                    if (presenter.hasDrmCredentials()) {
                        // When the presenter has DRM credentials, the ExoPlayer display is told to
                        // use DRM sessions for clear content as well.
                        it.setUseDrmSessionsForClearContent(true)
                    }
                }
            }

            1 -> {
                // The thrown object arrives in the "error" property, and anything that is not an
                // Exception becomes null here.
                val error = event.getProperty("error")
                val ex = error as? Exception
                var exoPlaybackException: ExoPlaybackException? = null
                var hdcpError: Boolean = false
                // Check for ad playback error, if it occurs, play the video
                if (ex is AdError) {
                    if (!controller.isReplayable) {
                        controller.logAdError(ex)
                    }
                    controller.resumeAfterAd(true)
                } else if (playbackController.presenter.shouldPlayPreRoll()) {
                    if (!controller.isReplayable) {
                        controller.logAdError(ex)
                    }
                    controller.resumeAfterAd(true)
                } else if ((ex is ParserException || ex?.cause is ParserException) && controller.videoView?.isPlaying == true) {
                    // Parser errors are ignored while the player keeps playing
                } else if (ex is BehindLiveWindowException || ex?.cause is BehindLiveWindowException) {
                    // A stream that has fallen behind the live window is handed to the dialog
                    // primary action handler instead of being reported.
                    playbackController.onDialogPrimaryAction("")
                } else {
                    if ((ex is UnknownHostException || ex?.cause is UnknownHostException) ||
                            (ex is SocketTimeoutException || ex?.cause is SocketTimeoutException)
                    ) {
                        // While the player position keeps moving, remember it and ignore the error
                        val videoView = playbackController.videoView
                        // A host or timeout error is ignored while the position keeps moving. The
                        // last position is stored first, so a second error at the same position
                        // falls through to reporting.
                        if (videoView != null && videoView.currentPositionLong != controller.lastPosition) {
                            playbackController.lastPosition = videoView.currentPositionLong
                            return
                        }
                    }

                    ex?.let {
                        val crashlytics = FirebaseCrashlytics.getInstance()
                        val message = event.getProperty("errorMessage") as? String
                        var errorCode = event.getProperty("errorCode") as? String
                        if (errorCode == null) {
                            errorCode = event.getProperty("statusCode") as? String
                        }

                        // Whether the previous error was of the same type
                        val sameException = playbackController.lastException?.javaClass?.toString() == (it.javaClass.toString())
                        playbackController.lastException = it

                        // The log lines and the recorded exception are written inside the snapshot
                        // callback, so they follow the network state capture.
                        NetworkHelper.snapshotNetworkState(OnDemandApp.shared) { state ->
                            crashlytics.log("networkDebugState=${state ?: ""}")
                            crashlytics.log("errorMessage=${message ?: ""}")
                            crashlytics.recordException(it)
                        }

                        playbackController.clearPlaybackState()

                        // An HTTP data source error, found either directly or as the cause, stops
                        // playback. Its message is chosen by whether the cause text contains
                        // "timeout", ignoring case.
                        if ((it is HttpDataSource.HttpDataSourceException) || (it.cause is HttpDataSource.HttpDataSourceException)) {
                            playbackController.reportPlaybackError(it, errorCode, message)
                            playbackController.pauseAndDisable()
                            if (!(it.cause?.message?.contains("timeout", true) ?: false)) {
                                playbackController.showMessage(null)
                            } else {
                                playbackController.showMessage("tagNoActiveNetwork")
                            }
                        } else {
                            // A decoder init failure, either direct or as the cause, is recorded
                            // separately and also leads to pausing below.
                            val decoderException = (it as? MediaCodecRenderer.DecoderInitializationException) ?: (it.cause as? MediaCodecRenderer.DecoderInitializationException)
                            if (decoderException != null) {
                                crashlytics.recordException(decoderException)
                            }

                            // DRM errors are detected by text in the localized message, and this
                            // flag also stops the video-renderer check from marking them as HDCP
                            // errors.
                            val drmError = it.localizedMessage?.contains("DrmCallback", ignoreCase = true) == true || it.localizedMessage?.contains("DrmSession", ignoreCase = true) == true
                            if (drmError) {
                                crashlytics.recordException(DRMError(it))
                            }

                            // Uses the exception itself or its immediate cause. Deeper causes are
                            // not searched.
                            exoPlaybackException = if (it !is ExoPlaybackException) {
                                (it.cause as? ExoPlaybackException)
                            } else {
                                it
                            }
                            // Renderer failures are handled as HDCP errors
                            if (!drmError && exoPlaybackException?.localizedMessage?.contains("MediaCodecVideoRenderer", ignoreCase = true) == true) {
                                hdcpError = true
                            } else if (exoPlaybackException?.localizedMessage?.contains("MediaCodecAudioRenderer", ignoreCase = true) == true) {
                                hdcpError = true
                            }

                            if (hdcpError) {
                                crashlytics.recordException(it)
                            }

                            // Playback is paused only for ExoPlayer or decoder failures. Every
                            // case except an HDCP error goes on to handleLoadError with the
                            // sameException flag.
                            if (exoPlaybackException != null || decoderException != null) {
                                playbackController.pauseAndDisable()
                                if (hdcpError) {
                                    controller.showHdcpError()
                                } else {
                                    BaseUniversalVideoPlayerControllerTV.handleLoadError(sameException, playbackController, it, errorCode, message)
                                }
                            } else {
                                BaseUniversalVideoPlayerControllerTV.handleLoadError(sameException, playbackController, it, errorCode, message)
                            }
                        }
                    }
                }
            }

            2 -> {
                controller.hideFullscreenOverlay()

                // Innovid interactive ads come as VAST companions whose iFrame resource holds the ad url
                val ad = event.properties["vastAd"] as? Ad?
                if (ad != null) {
                    // The search goes through each creative's companions for one whose
                    // apiFramework equals "innovid", ignoring case, and whose iFrame resource
                    // holds a non-empty ad URL.
                    ad.inLine?.creatives?.forEach { creative ->
                        creative.companionAds?.companionList?.forEach { companionAd ->
                            if (companionAd.apiFramework?.equals("innovid", true) == true) {
                                companionAd.iFrameResource?.let { iFrameResource ->
                                    val interactiveAdUrl = iFrameResource.text
                                    if (interactiveAdUrl.isNotEmpty()) {
                                        val adId = ad.id
                                        // An ad whose id matches the one already configured in the
                                        // wrapper is not loaded again.
                                        if (!adId.isNullOrEmpty() && adId != (controller.innovidAdWrapper?.advertisingId ?: "")) {
                                            controller.player?.pause()

                                            controller.innovidAdWrapper?.configure(interactiveAdUrl, adId)
                                            controller.innovidWebView?.isFocusable = true
                                            // Hardware acceleration is set on the activity window
                                            // before the ad web view loads.
                                            controller.activity?.window?.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
                                            controller.innovidAdWrapper?.loadAd()
                                            controller.controlsHolder?.controlsEnabled = false
                                            controller.controlsHolder?.showControls(false)
                                            // Controls stay disabled and hidden while the ad loads
                                            // in the focused web view, and the loader is shown.
                                            controller.setLoaderVisible(0, true)
                                            controller.innovidWebView?.requestFocus()

                                            // Controls come back after 8 s, whether or not the ad
                                            // finished loading.
                                            postDelayed(8000L) { controller.controlsHolder?.controlsEnabled = true }
                                            // Returns after the first companion that loads, so
                                            // later companions are ignored.
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else -> {
                // Cancels the previous progress job before a new one may be launched, so at most
                // one update runs at a time.
                controller.adJob?.cancel()
                controller.cancelPendingRetry()

                controller.hideFullscreenOverlay()

                // Converts milliseconds to seconds. For example, a playhead of 45000 becomes 45.0.
                val playhead: Double = event.getIntegerProperty("progressBarPlayheadPosition").toDouble() / 1000
                val duration: Double = event.getIntegerProperty("duration").toDouble() / 1000
                controller.innovidAdWrapper?.reportPlaybackProgress(InnovidAdWrapper.SSAIPlaybackState.PLAYING, playhead, duration)
                controller.innovidAdWrapper?.let {
                    // Progress is always reported to the wrapper, but the coroutine update runs
                    // only after the wrapper's URL has loaded.
                    if (it.urlLoaded) {
                        controller.adJob = controller.mainScope.launch {
                            controller.innovidAdProgressUpdate(playhead, duration)
                        }
                    }
                }
                return
            }

        }    }

}
