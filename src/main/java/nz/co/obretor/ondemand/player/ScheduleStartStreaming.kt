package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import java.util.Date

/**
 * Waits until the given start time plus a 5 second buffer, then retries starting the stream on the main thread.
 * After three attempts the presenter goes back to idle instead.
 */
private suspend fun CoroutineScope.scheduleStartStreaming(
    startTime: Date,
    presenter: LiveSportVideoPlayerPresenterTV
) {

    // A start time already passed gives a negative delay, and delay then returns at once. So only
    // an exact match skips the retry.
    val delay = startTime.time - OnDemandApp.instance().currentTime().time
    if (delay == 0L) {
        return // being started right now
    }
    // 5 second buffer
    delay(delay + 5000)

    if (isActive) GlobalScope.launch(Dispatchers.Main) {

        // Counts on the main thread. The third call goes idle instead of retrying.
        presenter.retryCount++
        if (presenter.retryCount >= 3) {
            // We retried three times, something is not right. Go back to idle
            presenter.stateSubject()
                .onNext(LiveSportVideoPlayerPresenterTV.ViewState.Idle)
        } else presenter.emitLiveStreamReady()
    }
}
