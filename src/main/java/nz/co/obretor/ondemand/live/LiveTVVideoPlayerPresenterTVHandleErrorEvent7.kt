package nz.co.obretor.ondemand.live

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.handleErrorEvent7(
    presenter: LiveTVVideoPlayerPresenterTV, index: Int
) {
    // Waits one second; nothing is emitted if the scope is cancelled during the delay.
    delay(1000)

    // skip the reselection while a retry is pending
    val retryPending = (presenter.retryCount ?: 0).minus((presenter.lastRetryCount ?: 0)) > 0

    if (isActive && !retryPending) {
        presenter.mainScope.launch(Dispatchers.Main) {
            presenter.selectedIndexSubject.onNext(index)
        }
    }
}
