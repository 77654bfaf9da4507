/*
 * Error callback for profile creation. HTTP errors are shown on the add-profile view and reported
 * as handled, and any other throwable returns false.
 */
package nz.co.obretor.ondemand.profile

import profileui.AddProfileView
import retrofit2.HttpException

class ProfileCreateErrorHandler(private val presenter: AddProfilePresenter) : ((Throwable) -> Boolean) {
    override fun invoke(e: Throwable) = (e as? HttpException)?.let { exception ->
        (presenter.view as? AddProfileView)?.showCreateError(exception)
        true
    } ?: false
}
