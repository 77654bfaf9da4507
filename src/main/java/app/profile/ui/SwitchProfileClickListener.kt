/*
 * Handles a click on a switch-profile tile: index 0 or 1 selects the holder's bound profile,
 * passing false or true, and any other index hands it to the view for editing.
 */
package app.profile.ui

import android.view.View
import nz.co.obretor.ondemand.profile.ProfileState
import nz.co.obretor.ondemand.profile.SwitchProfileController

class SwitchProfileClickListener(val controller: SwitchProfileController, val holder: SwitchProfileController.ProfileViewHolder, private val index: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (index) {
            0 -> {
                val presenter = controller.presenter
                // Nothing happens when the holder has no bound item.
                holder.boundItem?.let { presenter.selectProfile(it, false) }
            }
            1 -> {
                val presenter = controller.presenter
                holder.boundItem?.let { presenter.selectProfile(it, true) }
            }
            else -> controller.presenter.apply {
                holder.boundItem?.let { item ->
                    val profileItem = item as? ProfileState.ProfileItem
                    // A non-ProfileItem sets both ids to null, and the return in onEditProfile's
                    // argument then exits onClick without notifying the view.
                    val profile = profileItem?.originalProfile
                    viewState?.editProfileId = profile?.id
                    viewState?.focusedProfileId = profile?.id
                    (this.view as? SwitchProfileView)?.onEditProfile(profile ?: return)
                }
            }
        }
    }
}
