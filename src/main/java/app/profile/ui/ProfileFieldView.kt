package app.profile.ui

import nz.co.obretor.ondemand.profile.ProfileField

/**
 * A profile step that hands its confirmed value on to the controller hosting the steps.
 */
interface ProfileFieldView<FieldType : ProfileField<*>> {
    fun onFieldConfirmed(field: FieldType)
}
