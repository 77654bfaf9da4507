/*
 * Callbacks of the add-profile screen: show a profile field, record an avatar pick, and report a
 * failed or finished profile creation.
 */
package profileui

import nz.co.obretor.ondemand.profile.ProfileField
import retrofit2.HttpException

interface AddProfileView {
    fun showField(field: ProfileField<*>)

    fun trackAvatarSelection(avatarId: String)

    fun showCreateError(httpException: HttpException)

    fun showProfileCreated(createdProfileId: String)
}
