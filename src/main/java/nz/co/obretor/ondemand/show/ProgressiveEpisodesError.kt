/*
 * Error callback for progressive episode loading. It clears the presenter's focusLoading flag,
 * reports the throwable to Crashlytics and returns false.
 */
package nz.co.obretor.ondemand.show

import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class ProgressiveEpisodesError(
    private val presenter: ShowEpisodesPresenter
) : (Throwable) -> Boolean {
    override fun invoke(error: Throwable): Boolean {
        presenter.focusLoading = false
        FirebaseCrashlytics.getInstance().recordException(error)
        return false
    }
}
