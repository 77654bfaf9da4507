/*
 * Measures how many seconds of a segment were watched, from playhead positions in milliseconds.
 * The start is taken from the first playhead update after a reset. calculateEventDuration turns
 * the distance to the latest playhead into rounded seconds, adds any seconds banked by
 * contentPlaybackInterrupted, then clears both. Stream type, captions and resume flags are only
 * held here for callers.
 */
package nz.co.obretor.ondemand.common.ui.video

import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import kotlin.math.max
import kotlin.math.roundToInt

class SegmentPlaybackHelper {
    /**
     * START_POSITION_UNKNOWN (-1) means the next playhead update or duration calculation sets the
     * start.
     */
    private var startTime = START_POSITION_UNKNOWN
    private var playheadPosition = 0
    private var streamType: VideoStreamType = VideoStreamType.VOD

    /**
     * Whole seconds banked across an interruption, consumed and zeroed by the next
     * calculateEventDuration.
     */
    private var watchedSegmentDuration = 0
    var hasCaptions = false
    var didResumeWatching = false

    init {
        resetEventDurationTimer()
    }

    fun resetEventDurationTimer() {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\nd::${determineLogTag()} - SEGMENT - Reset start position")
        }
        startTime = START_POSITION_UNKNOWN
    }

    fun updatePlayheadPosition(playheadPosition: Int) {
        this.playheadPosition = playheadPosition
        if (startTime == START_POSITION_UNKNOWN) {
            startTime = playheadPosition
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::${determineLogTag()} - SEGMENT - Start position = $startTime")
            }
        }
    }

    fun getStreamType(): String = streamType.value

    fun setVideoStreamType(streamType: VideoStreamType) {
        this.streamType = streamType
    }

    /**
     * Example: start 10000 and playhead 25400 give 15400 ms, which rounds to 15 seconds; with 20
     * banked seconds it returns 35. A playhead behind the start counts as 0.
     */
    fun calculateEventDuration(): Int {
        if (startTime == START_POSITION_UNKNOWN) {
            startTime = playheadPosition
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::${determineLogTag()} - SEGMENT - Start position = $startTime")
            }
        }
        val timeDiff: Int = max(0, playheadPosition - startTime)

        resetEventDurationTimer()
        if (BuildConfig.DEBUG) {
            loggerCache.onNext(
                "\nd::${determineLogTag()} - SEGMENT - This duration 'viewed' = ${
                    (timeDiff / 1000f).roundToInt()
                } secs, " +
                        "also watched so far $watchedSegmentDuration secs"
            )
        }
        val result: Int = (timeDiff / 1000f).roundToInt() + watchedSegmentDuration
        watchedSegmentDuration = 0
        return result
    }

    fun currentPlayheadSeconds(): Int {
        return playheadPosition / 1000
    }

    fun contentPlaybackInterrupted() {
        // Store the duration watched so far; calculateEventDuration also resets the start position.
        if (startTime != START_POSITION_UNKNOWN && startTime != playheadPosition) {
            watchedSegmentDuration = calculateEventDuration()
            if (BuildConfig.DEBUG) {
                loggerCache.onNext("\nd::${determineLogTag()} - SEGMENT - Playback discontinued, storing watched duration: $watchedSegmentDuration")
            }
        }
    }

    enum class VideoStreamType(val value: String) {
        LIVE("live"),
        LIVESTART("liveStart"),
        DVR("dvr"),
        VOD("vod"),
        PROMO("promo"),
        LIVE2VOD("live2Vod")
    }

    companion object {
        private const val START_POSITION_UNKNOWN = -1
    }
}
