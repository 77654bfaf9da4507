/*
 * Routes Brightcove player events and ExoPlayer timed metadata back into the owning live player
 * controller, whose state it reads and changes through a with(controller) scope. Metadata entries
 * that carry a durationMs value mark ad breaks. The listener either skips past a break already
 * recorded as watched, or records a new current break on the presenter and schedules start
 * tracking. processEvent acts on the mode fixed at construction. Mode 2 treats the event as an
 * error and sorts it, mode 1 treats it as playback running and attaches the metadata listener when
 * daiEnabled is set, and any other mode ends the stream.
 */
package nz.co.obretor.ondemand.player

import ads.AdBreakRange
import android.support.v4.media.session.PlaybackStateCompat
import com.welveza.core4.util.postDelayed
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
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.util.NetworkHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import views.setVisibilityAnimated

class PlayerEventListener(
    val controller: LiveEpisodeVideoPlayerControllerTV,
    val mode: Int
) : ExoPlayerVideoDisplayComponent.MetadataListener, EventListener {
    /**
     * Only the first entry of a non-empty Metadata is examined; null or empty metadata does
     * nothing. The entry's toString text is scanned for the duration, so the parse depends on that
     * string form rather than on typed fields.
     */
    override fun onMetadata(metadata: Metadata?) {
        with(controller) {
            (metadata?.length() ?: 0).takeIf { it > 0 }
                ?.let {
                    val meta = metadata?.get(0)
                    meta?.let {
                        if (BuildConfig.DEBUG) {
                            determineLogTag()
                                .let { tag ->
                                    "LSAIdebug metadata recieved $meta"
                                        .apply { loggerCache.onNext("\nd::$tag - $this") }
                                }
                        }

                        val text = meta.toString()
                        val lsaiTagPrefix = "durationMs="
                        // indexOf gives -1 when the prefix is absent, and the > 0 test below also
                        // ignores a prefix at the very start of the text.
                        val lsaiTagPrefixPosition = text.indexOf(lsaiTagPrefix)
                        // amount is the player position in ms, or 0 when there is no player; all
                        // break arithmetic below is relative to it.
                        val amount = videoPlayer?.currentPosition ?: 0

                        if (lsaiTagPrefixPosition > 0) {
                            // The value runs from just after the prefix up to the first comma,
                            // then up to the first closing bracket; text ending in
                            // durationMs=30000] yields 30000.
                            val positionStart = lsaiTagPrefixPosition + lsaiTagPrefix.length
                            val lsaiTagStringValuePart =
                                text.substring(positionStart)
                                    .substringBefore(',')
                                    .substringBefore(']')

                            // A non-numeric value gives null, and the metadata is then ignored.
                            val durationMs = lsaiTagStringValuePart.toLongOrNull()

                            if (durationMs != null) {
                                // A positive duration starts a break. The watched check uses the
                                // position 1000 ms ahead, so a break starting within the next
                                // second counts as reached; for example, amount 59500 matches a
                                // watched break starting at 60000.
                                if (durationMs > 0) {
                                    // Skip ad breaks that have already been watched
                                    presenter.watchedLsaiAdBreaks.firstOrNull { existingBreak ->
                                        existingBreak.start <= (amount + 1000) && existingBreak.end > (amount + 1000)
                                    }?.let {
                                        videoView?.pause()

                                        // The end is looked up again with an inclusive bound, so
                                        // it is the matched break's end or that of an
                                        // earlier-listed break ending exactly at amount + 1000,
                                        // and playback resumes there.
                                        val lsaiEndTime = presenter.watchedLsaiAdBreaks.firstOrNull { existingBreak ->
                                            existingBreak.start <= (amount + 1000) && existingBreak.end >= (amount + 1000)
                                        }?.end

                                        if (lsaiEndTime != null) {
                                            videoPlayer?.seekTo(lsaiEndTime)
                                        }
                                        controlsHolder?.toggleLoading(false)
                                        videoView?.start()
                                        // Returning here leaves pendingSeekPosition and the
                                        // presenter's current break untouched.
                                        return
                                    }

                                    // pendingSeekPosition is the expected end of the new break;
                                    // for example, amount 120000 with durationMs 30000 gives
                                    // 150000.
                                    controller.pendingSeekPosition =
                                        amount + durationMs.toInt()

                                    val livePresenter = presenter
                                    val adEndPosition = controller.pendingSeekPosition
                                    // The current break and tracking jobs are swapped while
                                    // holding the presenter's monitor and then its lsaiLock, in
                                    // that order.
                                    synchronized(livePresenter) {
                                        if (BuildConfig.DEBUG) {
                                            livePresenter.determineLogTag()
                                                .let { tag ->
                                                    "LSAIDebug: onLsaiAdStarted called: $amount to $adEndPosition"
                                                        .apply { loggerCache.onNext("\ni::$tag - $this") }
                                                }
                                        }
                                        synchronized(livePresenter.lsaiLock) {
                                            // Close the previous ad break before tracking the new one
                                            livePresenter.currentLsaiAdBreak?.let { current ->
                                                val start = current.start
                                                // A current break that started at or before amount
                                                // and ended no more than 30000 ms before it counts
                                                // as overlapping. Its end is clipped to amount, and
                                                // it is saved only if end is not before start. For
                                                // example, 100000..130000 at amount 120000 becomes
                                                // 100000..120000 and is saved.
                                                if (start <= amount && current.end >= amount - 30000) {
                                                    if (current.end >= amount) {
                                                        current.end = amount
                                                    }
                                                    if (current.end >= start) {
                                                        livePresenter.watchedLsaiAdBreaks.add(current)
                                                        livePresenter.onWatchedLsaiAdBreaksChanged()
                                                    }
                                                } else {
                                                    // Otherwise (it starts after amount, or ended over
                                                    // 30000 ms earlier) it is saved unchanged and the
                                                    // presenter is told the break ended; only this path
                                                    // calls onLsaiAdBreakEnded.
                                                    livePresenter.watchedLsaiAdBreaks.add(current)
                                                    livePresenter.onWatchedLsaiAdBreaksChanged()
                                                    livePresenter.onLsaiAdBreakEnded()
                                                    livePresenter.currentLsaiAdBreak = null
                                                }
                                            }
                                            // The new break starts 1000 ms before amount; in the
                                            // earlier example it spans 119000 to 150000. Running
                                            // tracking jobs are cancelled first so the previous
                                            // break's jobs do not continue alongside the new
                                            // one's.
                                            livePresenter.currentLsaiAdBreak = AdBreakRange(amount - 1000, adEndPosition)
                                            livePresenter.adTrackingJob?.cancel()
                                            livePresenter.trackAdStartedJob?.cancel()
                                            livePresenter.scheduleTrackAdStarted()
                                        }
                                    }
                                    // Loading stays shown during the break; only the skip path and
                                    // the non-positive duration path hide it here.
                                    controlsHolder?.toggleLoading(true)
                                } else {
                                    // A zero or negative duration ends the break at the current
                                    // position and restores seeking from there.
                                    controller.pendingSeekPosition = amount
                                    controlsHolder?.toggleLoading(false)
                                    controller.restoreSeekPosition()
                                }
                            }
                        }
                    }
                }
        }
    }

    /**
     * Dispatches on mode, not on the event's type, so an event is handled however this instance
     * was configured.
     */
    override fun processEvent(event: Event?) {
        with(controller) {
            when (mode) {
                2 -> {
                    // In mode 2 event must be non-null. A missing or non-Exception error property
                    // leaves exception null, which skips all reporting below except the ad-error
                    // handling.
                    val exception = event!!.getProperty("error") as? Exception

                    // Ad errors are logged only when ads were not yet requested, always go to
                    // handleAdError(true), and get no further player checks.
                    if (exception is AdError) {
                        if (!adsRequested) {
                            logAdError(exception)
                        }
                        handleAdError(true)
                    } else {
                        // While a pre-roll is due, any other error is also handled as an ad error,
                        // but unlike the branch above it still falls through to the player checks.
                        if (presenter.shouldPlayPreRoll()) {
                            if (!adsRequested) {
                                logAdError(exception)
                            }
                            handleAdError(true)
                        }
                        // A parse failure while the view is still playing is ignored entirely.
                        if (exception is ParserException || exception?.cause is ParserException) {
                            if (videoView?.isPlaying == true) {
                                return
                            }
                        }
                        // Falling behind the live window is passed to onDialogPrimaryAction with
                        // an empty argument and is not reported.
                        if (exception is BehindLiveWindowException || exception?.cause is BehindLiveWindowException) {
                            onDialogPrimaryAction("")
                        } else {
                            if (exception is UnknownHostException || exception?.cause is UnknownHostException
                                || exception is SocketTimeoutException || exception?.cause is SocketTimeoutException) {
                                // Only report network errors once playback has stopped progressing
                                if (videoView != null) {
                                    // A network error at a position different from lastEventTime
                                    // only stores that position and returns; a second error at the
                                    // same position is reported. For example, lastEventTime 0 and
                                    // an error at 5000 stores 5000, then another error at 5000
                                    // proceeds. With no view it always proceeds.
                                    if (videoView?.currentPositionLong != lastEventTime) {
                                        lastEventTime = videoView?.currentPositionLong ?: lastEventTime
                                        return
                                    }
                                }
                            }

                            exception?.let {
                                val firebase = FirebaseCrashlytics.getInstance()
                                val errorMessage = event.getProperty("errorMessage") as? String
                                val errorCode = (event.getProperty("errorCode") as? String) ?: (event.getProperty("statusCode") as? String)
                                val isDuplicate = lastException?.javaClass?.toString() == exception.javaClass.toString()

                                // Remember the last exception
                                lastException = exception

                                // The network state keys, message and exception are sent to
                                // Crashlytics inside the snapshot callback, so they are recorded
                                // when that callback runs, not necessarily before the steps below.
                                NetworkHelper.snapshotNetworkState(OnDemandApp.shared) { state, error ->
                                    firebase.setCustomKey("networkState", state)
                                    firebase.setCustomKey("networkStateError", error)
                                    firebase.log(errorMessage.toString())
                                    firebase.recordException(it)
                                }

                                try {
                                    // The app cache directory is deleted for every error that
                                    // reaches here; a null context skips this, and any exception
                                    // is swallowed.
                                    val cacheDirCleared = applicationContext?.cacheDir?.deleteRecursively()
                                    if (BuildConfig.DEBUG) {
                                        determineLogTag()
                                            .let { tag ->
                                                "cacheDirCleared $cacheDirCleared"
                                                    .apply { loggerCache.onNext("\ni::$tag - $this") }
                                            }
                                    }

                                } catch (clearCacheDirEx: Exception) {
                                    // Do nothing.
                                }

                                // Check http cause or player fail
                                var causeIsEoffensive = false
                                // HTTP data-source failures set the playback error and stop
                                // playback. A cause message containing timeout, in any case,
                                // selects the no-network page; anything else gets the default
                                // message.
                                if (it is HttpDataSource.HttpDataSourceException ||
                                    it.cause is HttpDataSource.HttpDataSourceException) {
                                    // Push human readable error back to user
                                    setPlaybackError(errorMessage, it)
                                    pauseAndDisable()
                                    if (it.cause?.message?.contains("timeout", ignoreCase = true) == true) {
                                        showMessage(pageName = "tagNoActiveNetwork")
                                    } else {
                                        showMessage(pageName = null)
                                    }
                                } else {
                                    // Report decoder failures
                                    val decoder = (it as? MediaCodecRenderer.DecoderInitializationException)
                                        ?: it.cause as? MediaCodecRenderer.DecoderInitializationException
                                    // A decoder initialization failure, found directly or as the
                                    // cause, is recorded separately. If neither a decoder nor a
                                    // playback exception is found, the error is recorded only when
                                    // a player exists and reports not playing, and playback is
                                    // left alone.
                                    if (decoder != null) {
                                        firebase.recordException(decoder)
                                    }

                                    // Check if playback crashed
                                    val crash = (it as? ExoPlaybackException)
                                        ?: it.cause as? ExoPlaybackException

                                    // Only a playback exception whose message names a MediaCodec
                                    // video or audio renderer sets causeIsEoffensive. An
                                    // ExoPlaybackException with any other message still takes the
                                    // stop path below.
                                    if ((crash != null &&
                                        crash.localizedMessage?.contains("MediaCodecVideoRenderer", ignoreCase = true) == true ||
                                        crash != null &&
                                        crash.localizedMessage?.contains("MediaCodecAudioRenderer", ignoreCase = true) == true)) {
                                        causeIsEoffensive = true
                                        firebase.recordException(it)
                                    }

                                    // if Exception isn't decoder or playback then report to firebase instead
                                    if (crash == null &&
                                        decoder == null) {
                                        // Exception is not directly related to the player so just log the error for reporting

                                        // Check if player is playing
                                        if (videoPlayer?.isPlaying == false) {
                                            // Player is not playing so just log the error
                                            firebase.recordException(it)
                                        }
                                    } else {
                                        // Any decoder or playback failure pauses and disables the
                                        // player; renderer failures are retried, and others show
                                        // the default message.
                                        pauseAndDisable()
                                        if (causeIsEoffensive) {
                                            retry()
                                        } else {
                                            showMessage(pageName = null)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Mode 1 hides the loader first and sets the media session to playing whether or
                // not a pre-roll is due.
                1 -> {
                    presenter.let {
                        setLoaderVisible(0L, false)

                        // Retry and resume state is reset only when no pre-roll is due.
                        if (!it.shouldPlayPreRoll()) {
                            cancelRetry()

                            retryingVideo = false
                            setLoaderVisible(0L, false)

                            presenter.videoAnalytics.resetEventDurationTimer()
                            // pendingStart makes the unpause events fire once per start: two
                            // tracking calls, the second with extra arguments, then the flag is
                            // cleared.
                            if (presenter.pendingStart) {
                                presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_UNPAUSE)
                                presenter.segmentHelper?.trackVideoEvent(AnalyticsEvent.VIDEO_UNPAUSE, null, true)
                                presenter.pendingStart = false
                            }

                            overlayLayout?.setVisibilityAnimated(false)

                            // resumePending stops repeated events from queueing another delayed
                            // update while it stays set; updateResumePendingState runs 500 ms
                            // later.
                            if (!resumePending) {
                                resumePending = true
                                postDelayed(500L) {
                                    updateResumePendingState()
                                }

                            }
                        }
                        updateMediaSessionState(PlaybackStateCompat.STATE_PLAYING)

                        (videoView?.videoDisplay as? ExoPlayerVideoDisplayComponent)?.also { display ->
                            if (it.daiEnabled) {
                                // This is what feeds onMetadata: the controller's metadataListener
                                // is attached only when daiEnabled is set, so otherwise no
                                // duration parsing happens.
                                display.setMetadataListener(metadataListener)
                            }
                        }
                    }
                }

                else -> {
                    // Any other mode ends playback. Controls are disabled and hidden before
                    // deciding whether to restart, leave or show a message.
                    controlsHolder?.setControlsEnabled(false)
                    controlsHolder?.showControls(false)

                    presenter.let {
                        // An expired live item is played again after 100 ms, behind a progress
                        // dialog.
                        if (it.videoData?.playback?.live?.isExpired() == true) {
                            postDelayed(100L) {
                                showProgressDialog()
                                it.playVideo()
                            }
                        } else {
                            if (it.isDvrStream()) {
                                // A DVR stream closes the player screen without a message.
                                router.popCurrentController()
                            } else {
                                // A null or blank title falls back to This, which is formatted
                                // into the end-of-stream text.
                                val title = showTitle?.takeIf { i -> !i.isBlank() } ?: "This"

                                if (it.isDvrEnabled()) {
                                    postDelayed(100L) {
                                        showMessage(AppConstants.ErrorMessage.END_OF_DVR_STREAM.format(title))
                                    }
                                } else {
                                    postDelayed(100L) {
                                        showMessage(AppConstants.ErrorMessage.END_OF_STREAM.format(title))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
