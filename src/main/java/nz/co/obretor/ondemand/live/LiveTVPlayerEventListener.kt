/*
 * Turns player error events into one of two recovery paths for the live TV presenter. Each event
 * first records a network-state snapshot built from the event's message and error. If an Exception
 * is present, the listener then stores the current relative position in lastRetryCount.
 * Behind-live-window errors and unthrottled decoder or renderer failures emit that position on
 * presenter.positionSubject and stop, while every other error launches
 * presenter.recoverFromPlaybackError in mainScope. Decoder rebuilds are throttled through
 * loadCounter and sharedTimestamp, which are read through the presenter type rather than an
 * instance.
 */
package nz.co.obretor.ondemand.live

import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.NetworkHelper
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.player.DRMError

class LiveTVPlayerEventListener(private val controller: LiveTVVideoPlayerControllerTV) : EventListener {

    override fun processEvent(event: Event) {
        val presenter = controller.presenter
        val player = controller.player
        // Stays -1 when the controller has no player, and -1 is then the value that gets stored
        // and emitted.
        var currentRelativePosition = -1
        if (player != null) currentRelativePosition = player.getCurrentRelativePosition()
        val message = event.getProperty("errorMessage") as? String
        val error = event.getProperty("error") as? Exception
        NetworkHelper.snapshotNetworkState(OnDemandApp.shared, presenter.handleErrorNetworkState(message, error))
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ne::" + presenter.determineLogTag() + " - " + "message=$message, error=$error")
        }
        // Events that carry no Exception under "error" end here, after the snapshot and the debug
        // log.
        if (error != null) {
            presenter.lastRetryCount = currentRelativePosition
            val positionSubject = presenter.positionSubject
            val isBehindLiveWindow = error is BehindLiveWindowException
            val causeIsBehindLiveWindow = error.cause is BehindLiveWindowException
            // Only the error and its direct cause are checked, here and for the decoder and
            // playback casts below.
            if (isBehindLiveWindow || causeIsBehindLiveWindow) {
                if (BuildConfig.DEBUG) {
                    loggerCache.onNext("\ni::" + presenter.determineLogTag() + " - LiveTvDebug: recreate player on error - BehindLiveWindowException")
                }
                positionSubject.onNext(currentRelativePosition)
                return
            }
            // This is a case-insensitive match on the message text, and a null message counts as
            // no match.
            val isDrmError = error.localizedMessage?.contains("DrmCallback", true) == true
                    || error.localizedMessage?.contains("DrmSession", true) == true
            if (isDrmError) {
                val drmError = DRMError(error)
                presenter.crashlytics.recordException(drmError)
            } else {
                val decoderError = error as? MediaCodecRenderer.DecoderInitializationException
                    ?: error.cause as? MediaCodecRenderer.DecoderInitializationException
                val playbackError = error as? ExoPlaybackException
                    ?: error.cause as? ExoPlaybackException
                // Video or audio renderer failures are handled like decoder initialisation failures
                val videoOrAudio = playbackError?.localizedMessage?.contains("MediaCodecVideoRenderer", true) == true
                        || playbackError?.localizedMessage?.contains("MediaCodecAudioRenderer", true) == true
                if (decoderError != null || videoOrAudio) {
                    val timestamp = OnDemandApp.shared.getServerTime().time
                    val lastStamp = LiveTVVideoPlayerPresenterTV.sharedTimestamp
                    // Example: with no stamp yet, the counter becomes 1 and the stamp is set to
                    // now. The third qualifying failure resets the counter and pushes the stamp 30
                    // minutes ahead, so failures in the next 30 minutes and 10 seconds fail this
                    // check and go to recoverFromPlaybackError instead. A gap of exactly 10000 ms
                    // also fails, because the comparison is strict.
                    if (lastStamp == null || timestamp - lastStamp > PLAYER_STOPPED_AT_THRESHOLD) {
                        LiveTVVideoPlayerPresenterTV.loadCounter += 1
                        if (LiveTVVideoPlayerPresenterTV.loadCounter >= MAX_ALLOWED_ERROR_COUNT_BEFORE_RESET) {
                            LiveTVVideoPlayerPresenterTV.loadCounter = 0
                            LiveTVVideoPlayerPresenterTV.sharedTimestamp = timestamp + ERROR_THRESHOLD
                        } else {
                            LiveTVVideoPlayerPresenterTV.sharedTimestamp = timestamp
                        }
                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ni::" + presenter.determineLogTag() + " - " + "LiveTvDebug: recreate player on error - " + error)
                        }
                        positionSubject.onNext(currentRelativePosition)
                        return
                    }
                }
            }
            // DRM errors, other errors and throttled decoder failures all end here. The job is
            // kept in recoveryJob.
            presenter.recoveryJob = presenter.mainScope.launch {
                presenter.recoverFromPlaybackError(currentRelativePosition)
            }
        }
    }

    companion object {
        private const val MAX_ALLOWED_ERROR_COUNT_BEFORE_RESET = 3
        /**
         * Thirty minutes in milliseconds (1,800,000), added to the stamp after a counter reset.
         */
        private const val ERROR_THRESHOLD = 30 * 60 * 1000
        private const val PLAYER_STOPPED_AT_THRESHOLD = 10L * 1000L
    }
}
