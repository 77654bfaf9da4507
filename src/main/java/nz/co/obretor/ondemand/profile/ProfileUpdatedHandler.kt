/*
 * After an update response, rebuilds and emits the view state, then sets showIcon.
 */
package nz.co.obretor.ondemand.profile

import retrofit2.Response

class ProfileUpdatedHandler(private val presenter: EditProfilePresenter) : ((Response<*>) -> Unit) {
    override fun invoke(response: Response<*>) {
        presenter.viewStateSubject.onNext(presenter.buildViewState())
        // This flag is set only after the state has been emitted.
        presenter.showIcon = true
    }
}
