/*
 * Names two screen states of a chooser flow; neither state ever reports isValid as true.
 */
package nz.co.obretor.ondemand.profile

import app.profile.ui.ViewState

enum class ChooseContentRestrictionViewState : ViewState {
    SCREEN_AGE_GROUP_CHOOSER,
    SCREEN_ALLOW_PGR;

    override val isValid: Boolean
        get() = false
}
