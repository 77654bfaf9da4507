/*
 * Base for presenters that edit one profile field: updateField hands the field to view only if it
 * is a ProfileFieldView.
 */
package app.profile.ui

import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.profile.ProfileField

abstract class ProfileFieldPresenter<VS: ViewState, P: ProfileFieldPresenter<VS, P, FieldType>, FieldType: ProfileField<*>>: BaseTVPresenter<VS, P>() {
    fun updateField(field: FieldType) {
        (view as? ProfileFieldView<FieldType>)?.onFieldConfirmed(field)
    }

    open fun refresh() {}
}
