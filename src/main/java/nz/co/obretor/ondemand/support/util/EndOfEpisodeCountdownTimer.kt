package nz.co.obretor.ondemand.support.util

import com.brightcove.player.model.CuePoint
import com.brightcove.player.model.Video
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs a 15-second end-of-episode countdown.
 * Will automatically start when it is told that the episode position has arrived at the location of the
 * "CREDITS" cue point in the timeline.
 */
class EndOfEpisodeCountdownTimer(
        video: Video,
        var remainingMillis: Int = 15000 // end-of-episode countdown is 15 seconds long
) {

    sealed class CountdownEvent {
        data class ProgressEvent(val progress: Double, val secondsRemaining: Int): CountdownEvent()
        data class SeekEvent(val seekToPositionMillis: Int): CountdownEvent()
    }

    enum class State { PENDING, RUNNING, CANCELLED }

    val countdownState by lazy { PublishSubject.create<CountdownEvent>() }

    /** UNIX time that the countdown timer started at. -1 indicates that it hasn't started yet.  */
    private var startTimeMillis: Long = -1
    private var state: State = State.PENDING
    private var countdownJob: Job? = null
    private val tickScope = CoroutineScope(Dispatchers.Default)
    private val mainScope = CoroutineScope(Dispatchers.Main)

    /**
     * Attempt to parse out the location of the 'CREDITS' cue point with this video
     */
    var creditsPosition: Int =
        video.cuePoints.find {
            // Only a CODE cue point named "CREDITS" counts. Its position is capped at 17000 ms
            // before the end so the 15-second countdown fits: a 600000 ms video with the cue at
            // 590000 gives 583000.
            it.cuePointType == CuePoint.CuePointType.CODE &&
                    it.getStringProperty("name") == "CREDITS"
        }?.let { minOf(it.position, video.duration - 17000) } ?: -1
        private set

    /**
     * Called any time that the video playhead changes in the player.
     * Will determine if the 'end of episode' timeline has been reached, and start
     * the animation timer if so.
     */
    fun onPlayheadChanged(playheadMillis: Int) {
        // -1 means no CREDITS cue point was found at construction, so the event is logged and no
        // countdown ever starts.
        if (creditsPosition == -1) {
            FirebaseCrashlytics.getInstance().recordException(
                Exception("determinePostPlayCuePoint() should have been called when this object was constructed, but it wasn't")
            )
            return
        }
        if (state == State.PENDING && playheadMillis >= creditsPosition) {
            // Determine if the countdown should start for the first time
            // The user has hit the 'credits' position in the playhead
            val currentTimerValue = (playheadMillis - creditsPosition)
            // Joining 14900 ms or more past the credits position leaves under 100 ms, so progress
            // is reported as complete and the state stays PENDING.
            if (currentTimerValue >= 14900) {
                // Less than 100ms left, just fake it, pretend the player is 'complete'
                countdownState.onNext(CountdownEvent.ProgressEvent(1.0, 0))
                countdownJob?.cancel()
            } else {
                state = State.RUNNING
                // Start ticking the timer with a delay, letting the loop run for 15 seconds, tick by tick
                startTimeMillis = System.currentTimeMillis() - currentTimerValue
                countdownJob?.cancel()
                countdownJob = countdownNext()
            }
        }
    }

    fun cancel() {
        state = State.CANCELLED
        // Cancelling the scope stops every pending tick. The CANCELLED state also keeps
        // onPlayheadChanged from starting it again.
        tickScope.cancel()
    }

    private fun countdownNext(): Job = tickScope.launch {
        // Each tick waits about 50 ms, then schedules the next one from the main thread.
        delay(50)
        // Wait a short tick, then update the countdown on the main thread
        if (isActive) {
            mainScope.launch(Dispatchers.Main) {
                val timerStartTime = startTimeMillis
                // Unexpected situation - the code has managed to start this timer
                // before onPlayheadChanged() has been called at least once.
                // Throw an exception
                if (timerStartTime < 0) throw IllegalStateException("Countdown timer was not started before it started ticking!")

                if (state == State.RUNNING) {
                    // The fraction uses remainingMillis from the previous tick, before it is
                    // refreshed below, so 6000 ms left gives 0.6.
                    val percentageElapsed = 1.0 - (remainingMillis / 15000.0)
                    if (percentageElapsed < 1.0) {
                        remainingMillis = 15000 - (System.currentTimeMillis() - startTimeMillis).toInt()
                        // Seconds are truncated, so 14999 ms shows 14.
                        countdownState.onNext(CountdownEvent.ProgressEvent(percentageElapsed, remainingMillis / 1000))
                        // Queue up another round of the timer, linked up to the current job so that cancellation still works
                        countdownJob?.cancel()
                        countdownJob = countdownNext()
                    } else {
                        countdownState.onNext(CountdownEvent.ProgressEvent(1.0, 0))
                        // Expire this job, countdown has finished.
                        countdownJob?.cancel()
                    }
                }
            }
        }
    }


    companion object
}
