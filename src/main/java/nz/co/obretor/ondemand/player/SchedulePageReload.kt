package nz.co.obretor.ondemand.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.player.LiveSportVideoPlayerPresenterTV.ViewState
import java.util.Date

/**
 * Reloads the page once the expiry date has passed.
 */
internal class SchedulePageReload(
    private val expiryDate: Date,
    private val presenter: LiveSportVideoPlayerPresenterTV
)
{
    suspend operator fun invoke(scope: CoroutineScope)
    {
        val timeDiffInMilliSeconds: Long = expiryDate.time - OnDemandApp.instance.currentDate().time

        // Only an exactly zero difference skips the reload; an expiry already in the past still
        // reloads once its shortened delay elapses.
        if (timeDiffInMilliSeconds == 0L)
        {
            return
        }

        // Otherwise, wait until five seconds past the expiry date and reload page.
        delay(timeDiffInMilliSeconds + 5000)
        if (scope.isActive)
        {
            // Launched in GlobalScope on Main, so this work is not tied to the passed scope.
            GlobalScope.launch(Dispatchers.Main) {

                presenter.streamMode = 0

                // The count is incremented before the check, so starting from 0 two reloads run
                // and the third call goes Idle.
                presenter.retryCount++

                // If we have reached the max number of retries, do not reload the page
                if (presenter.retryCount >= 3)
                {
                    presenter.stateSubject.onNext(ViewState.Idle)
                }
                else
                {
                    // Reload page
                    presenter.loadVideoPage()
                }

            }
        }
    }
}
