/*
 * Keeps the name being edited and the last input that passed the checks. The controller's text
 * watcher sets pendingName and the view state. refresh writes pendingName through updateField only
 * while the state is Valid, so None or NameExists leave the field unchanged.
 */
package nz.co.obretor.ondemand.profile

import app.profile.ui.ProfileFieldPresenter

class EnterNamePresenter(
    internal val initialName: ProfileField.Name
) : ProfileFieldPresenter<EnterNameViewState, EnterNamePresenter, ProfileField.Name>() {

    var pendingName: String? = null

    override fun refresh() {
        if (viewState == EnterNameViewState.Valid) {
            updateField(initialName.withValue(pendingName))
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()

        if (isFirstAttach) {
            // Seeds pendingName so that refreshing without typing writes back the unchanged name.
            pendingName = initialName.value
            viewStateSubject.onNext(
                if (initialName.value.isNullOrEmpty()) {
                    EnterNameViewState.None
                } else {
                    EnterNameViewState.Valid
                }
            )
        }
    }
}
