/*
 * Callback that clears the stored current profile id when it equals the given profile, then emits
 * ProfileDeleted on the presenter's view state stream.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.OnDemandApp
import app.profile.ui.DeleteProfilePresenter

class DeleteProfileAction(private val profileId: String, private val presenter: DeleteProfilePresenter) :
    (() -> Unit) {
    override fun invoke() {
        // Reset current profile if this was the currently selected one
        if (profileId == OnDemandApp.shared.preference.currentProfileId)
            OnDemandApp.shared.preference.currentProfileId = null

        // Emitted whether or not the current id was cleared.
        presenter.viewStateSubject.onNext(DeleteProfileViewState.ProfileDeleted)
    }
}
