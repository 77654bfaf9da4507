/*
 * Holds the values collected across the add-profile steps and starts the flow with the content
 * restriction step. It does this only on the first view attach, so a reattach does not push that
 * step again.
 */
package nz.co.obretor.ondemand.profile

import profileui.AddProfileView
import profileui.AddProfileViewState
import nz.co.obretor.ondemand.base.BaseTVPresenter

class AddProfilePresenter
    : BaseTVPresenter<AddProfileViewState, AddProfilePresenter>() {
    val fieldValues = HashMap<Class<out ProfileField<*>>, ProfileField<*>>()

    override fun onViewAttached() {
        super.onViewAttached()
        if (isFirstAttach) {
            (view as? AddProfileView)?.showField(ProfileField.ContentRestriction(null))
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
