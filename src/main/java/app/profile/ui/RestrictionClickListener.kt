/*
 * Confirms a ContentRestriction field through the controller's presenter when a restriction option
 * is clicked, with the value chosen by the option's index.
 */
package app.profile.ui

import android.view.View
import nz.co.obretor.ondemand.profile.ChooseContentRestrictionController
import nz.co.obretor.ondemand.profile.ProfileField

/**
 * Each listener keeps its index, so repeated clicks always send the same value.
 */
class RestrictionClickListener(val controller: ChooseContentRestrictionController, val index: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (index) {
            // Index 0 sends "preteenPG"; every other index, including negatives, sends "preteenG".
            0 -> controller.presenter.updateField(ProfileField.ContentRestriction("preteenPG"))
            else -> controller.presenter.updateField(ProfileField.ContentRestriction("preteenG"))
        }
    }
}
