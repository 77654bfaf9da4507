/*
 * Carries the offered profile icons and the focused icon id; isEmpty always returns false.
 */
package app.profile.ui

import nz.co.obretor.ondemand.play.model.ProfileIcon

data class ChooseProfileViewState(val icons: List<ProfileIcon>, val focusedProfileIconId: String?): ViewState {
    override fun isEmpty(): Boolean {
        return false
    }
}
