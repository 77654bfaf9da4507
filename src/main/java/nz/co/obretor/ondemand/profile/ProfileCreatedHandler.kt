/*
 * When a new profile id arrives, tells the add-profile view the profile was created, then reports
 * the chosen icon id.
 */
package nz.co.obretor.ondemand.profile

import profileui.AddProfileView

class ProfileCreatedHandler(private val presenter: AddProfilePresenter) : ((String) -> Unit) {
    override fun invoke(profileId: String) {
        (presenter.view as? AddProfileView)?.showProfileCreated(profileId)

        (presenter.view as? AddProfileView)?.trackAvatarSelection(
            checkNotNull((presenter.fieldValues[ProfileField.Icon::class.java] as? ProfileField.Icon)?.value?.iconId)
        )
    }
}
