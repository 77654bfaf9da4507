/*
 * Fetches video data for a live stream link, publishes the result to the view as ViewState values,
 * and starts the stream either at once or on a timer. For a coming-up event whose schedule has a
 * future window, the data is published with a formatted countdown start time, and a Handler
 * message is set to fire five seconds after that window opens; playStream then emits VideoReady.
 * DVR streams and streams that are not coming up are started directly through startPlayback.
 * videoData and liveUrl are only set inside the fetch callback, and the isDvr helpers and the
 * timed message read them later, so before data arrives the helpers return false and nothing
 * plays.
 */
package nz.co.obretor.ondemand.player

import android.os.Handler
import android.os.Message
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.lang.ref.WeakReference
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.play.model.graphql.OnPauseAdData
import nz.co.obretor.ondemand.play.model.graphql.VideoData
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import nz.co.obretor.ondemand.ui.video.helpers.SegmentPlaybackHelper
import mvp.TvView
import dates.DateDiffUtil
import api.ApiClientProvider
import presentation.ViewStatePresenter

/**
 * A null or empty link skips the fetch entirely and only clears the view and records an error.
 */
class LivePlayerPresenter(private val link: String?) :
    ViewStatePresenter<LivePlayerPresenter.ViewState, LivePlayerPresenter>() {

    /**
     * Created only when the response carries all four of pageType, screenName, showId and videoId
     * and the view has an activity.
     */
    private var segmentHelper: SegmentHelper? = null
    private var videoData: VideoData? = null
    private var liveUrl: String? = null
    private var playbackHandler: PlaybackHandler? = null
    /**
     * streamType is set on every successful load and may be overwritten by startPlayback; the
     * segment helper holds this object only through a WeakReference.
     */
    private val playbackHelper = SegmentPlaybackHelper()

    override fun onViewAttached() {
        super.onViewAttached()
        loadVideoPage()
    }

    override fun onViewDetached(view: TvView<ViewState, LivePlayerPresenter>) {
        super.onViewDetached(view)
        // Cancelling the pending start stops the timed message from emitting VideoReady after the
        // view has gone.
        playbackHandler?.removeMessages(MESSAGE_START_PLAYBACK)
        playbackHandler = null
    }

    private fun loadVideoPage() {
        if (!link.isNullOrEmpty()) {
            // Idle goes out before the request; the response then emits LiveVideoLoaded, or clears
            // the view through reportError.
            viewStates().onNext(ViewState.Idle)
            subscribe(ApiClientProvider.client().fetchVideoData(link)) { graphQLVideoDataResponse ->
                val live = graphQLVideoDataResponse.playback?.live
                if (live != null) {
                    videoData = graphQLVideoDataResponse
                    var countdownStart: String? = null

                    if (live.isComingUp) {
                        val now = OnDemandApp.currentDate()
                        val futureWindow =
                            graphQLVideoDataResponse.schedule?.windows?.firstOrNull { it.timeFrom?.after(now) == true }
                        val timeFrom = futureWindow?.timeFrom?.time ?: 0
                        if (timeFrom > now.time) {
                            // Messages queued on the previous handler are removed before it is
                            // replaced, so a reload leaves at most one timed start.
                            playbackHandler?.removeMessages(MESSAGE_START_PLAYBACK)
                            playbackHandler = PlaybackHandler(this@LivePlayerPresenter)

                            playbackHandler?.apply {
                                removeMessages(MESSAGE_START_PLAYBACK)
                                futureWindow?.timeFrom?.let {
                                    val millisUntilStart =
                                        it.time + 5_000 - OnDemandApp.currentDate().time
                                    if (millisUntilStart > 0L) {
                                        // playback starts 5 seconds after the countdown switches to 0
                                        sendMessageDelayed(
                                            obtainMessage(MESSAGE_START_PLAYBACK),
                                            millisUntilStart
                                        )
                                    }
                                }
                            }

                            // Stays null unless a future window was found, and LiveVideoLoaded
                            // then carries a null start time.
                            countdownStart = futureWindow?.timeFrom?.let { dateTime ->
                                DateDiffUtil.formatDate(dateTime)
                            }
                        }
                    }

                    val onPauseAdData = graphQLVideoDataResponse.playback?.advertising?.onPauseAd
                    viewStates().onNext(
                        ViewState.LiveVideoLoaded(
                            graphQLVideoDataResponse,
                            countdownStart,
                            onPauseAdData
                        )
                    )
                    liveUrl = live.liveUrl
                    // isDvr reads videoData, which was assigned above, so this reflects the
                    // current response.
                    playbackHelper.streamType = if (isDvr()) {
                        SegmentPlaybackHelper.VideoStreamType.DVR
                    } else {
                        SegmentPlaybackHelper.VideoStreamType.LIVE
                    }

                    graphQLVideoDataResponse.analytics?.let {
                        view?.activity?.let { context ->
                            val pageType = it.pageType
                            val screenName = it.screenName
                            val showId = it.showId
                            val videoId = it.videoId
                            if (pageType != null &&
                                screenName != null &&
                                showId != null &&
                                videoId != null
                            ) {
                                segmentHelper = SegmentHelper(
                                    context,
                                    pageType,
                                    properties = mapOf(
                                        "sourceLocation" to screenName,
                                        "showID" to showId,
                                        "videoID" to videoId
                                    )
                                ).apply {
                                    // Held weakly, so the segment helper does not keep this
                                    // presenter's playback helper alive.
                                    this.playbackHelper = WeakReference(this@LivePlayerPresenter.playbackHelper)
                                }
                            }
                        }
                    }

                    // DVR streams and streams not coming up start at once here. A timed start reads
                    // liveUrl when it fires, and emits nothing if that is null.
                    if (liveUrl != null) {
                        // A coming-up stream that is not DVR is left to the timed message set
                        // above.
                        if (isDvr() || !live.isComingUp) {
                            startPlayback()
                        }

                    } else {
                        reportError("received an empty live stream URL for $link")
                    }
                } else {
                    reportError("Show page layout doesn't contain a video player or its media payload is empty")
                }
            }
        } else {
            reportError("Live player started with an empty link!")
        }
    }

    /**
     * Clears the view, then records a non-fatal exception prefixed with the class name; a null
     * message only clears the view.
     */
    private fun reportError(message: String? = null) {
        view?.clear()
        message?.let { FirebaseCrashlytics.getInstance().recordException(Exception("LivePlayerPresenter: $it")) }
    }

    /**
     * Called only from PlaybackHandler, and emits seek 1, where startPlayback emits 0; a null
     * liveUrl emits nothing.
     */
    private fun playStream() {
        liveUrl?.let {
            viewStates().onNext(
                ViewState.VideoReady(it, 1)
            )
        }
    }

    private fun startPlayback() {
        // The type is changed only when dvrEnabled is true: DVR stays DVR and anything else
        // becomes LIVESTART; otherwise the DVR or LIVE value set on load is kept.
        if (isDvrEnabled()) {
            if (isDvr()) {
                playbackHelper.streamType = SegmentPlaybackHelper.VideoStreamType.DVR
            } else {
                playbackHelper.streamType = SegmentPlaybackHelper.VideoStreamType.LIVESTART
            }
        }
        liveUrl?.let { viewStates().onNext(ViewState.VideoReady(it, 0)) }
    }

    // Properties + Helpers
    private fun isDvr(): Boolean {
        // Each helper returns false when videoData, playback or live is missing.
        val playback = videoData?.playback
        val live = playback?.live
        return live?.isDVR ?: false
    }

    private fun isDvrEnabled(): Boolean {
        val playback = videoData?.playback
        val live = playback?.live
        return live?.dvrEnabled ?: false
    }

    private fun isLiveExpired(): Boolean {
        val playback = videoData?.playback
        val live = playback?.live
        return live?.isExpired ?: false
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that creates it,
     * here the one running the fetch callback; the weak reference lets the presenter be collected
     * while a message is queued.
     */
    private class PlaybackHandler internal constructor(presenter: LivePlayerPresenter) : Handler() {
        private val presenterRef = WeakReference(presenter)

        override fun handleMessage(message: Message) {
            // If the presenter has been collected, the message is dropped without starting
            // anything.
            val presenter = presenterRef.get() ?: return

            when (message.what) {
                MESSAGE_START_PLAYBACK -> presenter.playStream()
            }
        }
    }

    companion object {
        const val defaultValue = 0

        private const val MESSAGE_START_PLAYBACK = 1
    }

    /**
     * States emitted through viewStates(), in this class in the order Idle, LiveVideoLoaded, then
     * VideoReady.
     */
    sealed class ViewState {
        object Idle : ViewState()
        object Stopped : ViewState()
        data class Error(val error: String) : ViewState()
        data class LiveVideoLoaded(
            val showVideo: VideoData,
            val startTimeFormatted: String?,
            val advertising: OnPauseAdData?
        ) : ViewState()

        /**
         * initialSeek is 0 when started directly and 1 when started by the timed message.
         */
        data class VideoReady(val streamUrl: String, val initialSeek: Int) : ViewState()
    }
}
