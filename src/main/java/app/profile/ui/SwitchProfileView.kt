/*
 * Callbacks for switching profiles: select, edit or add one, or leave.
 */
package app.profile.ui

import nz.co.obretor.ondemand.common.model.ConsumerProfile

interface SwitchProfileView {
    fun onProfileSelected(profile: ConsumerProfile)

    fun onEditProfile(profile: ConsumerProfile)

    fun onAddProfile()

    fun returnToMainActivity()
}
