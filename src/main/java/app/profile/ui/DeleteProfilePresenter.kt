package app.profile.ui

import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.profile.DeleteProfileViewState

/**
 * Runs the delete request for DeleteProfileController; DeleteProfileAction pushes the result state.
 */
class DeleteProfilePresenter : BaseTVPresenter<DeleteProfileViewState, DeleteProfilePresenter>()
