/*
 * Forwards a click on an edit-profile row to the controller's presenter, with the action fixed by
 * the row index.
 */
package app.profile.ui

import android.view.View
import nz.co.obretor.ondemand.profile.EditProfileController
import nz.co.obretor.ondemand.profile.ProfileField

class EditProfileClickListener(private val controller: EditProfileController, private val index: Int): View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            // A missing entry, or one that is not a ContentRestriction, yields a null value.
            0 -> controller.presenter.let { presenter ->
                // Pass on the currently stored restriction value
                presenter.onFieldChanged(ProfileField.ContentRestriction((presenter.fieldsByType[ProfileField.ContentRestriction::class.java] as? ProfileField.ContentRestriction)?.value))
            }
            // Index 1 sends a null Icon; any index other than 0 or 1 only refreshes the view.
            1 -> controller.presenter.onFieldChanged(ProfileField.Icon(null))
            else -> controller.presenter.refreshView()
        }
    }

}
