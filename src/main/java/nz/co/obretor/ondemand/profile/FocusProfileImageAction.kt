package nz.co.obretor.ondemand.profile

/**
 * Moves focus to the profile image of the given view holder.
 */
internal class FocusProfileImageAction(val holder: SwitchProfileController.ProfileViewHolder) :
    Function0<Unit> {

    /**
     * As a Function0, this can be passed wherever a () -> Unit callback is expected.
     */
    override operator fun invoke() {
        holder.profileImage.requestFocus()
    }
}
