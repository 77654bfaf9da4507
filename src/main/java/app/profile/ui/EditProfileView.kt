/*
 * Callbacks for editing a profile: field editor, chosen avatar, closing.
 */
package app.profile.ui

import nz.co.obretor.ondemand.profile.ProfileField

interface EditProfileView {
    fun openFieldEditor(field: ProfileField<*>)

    fun onAvatarChosen(avatarName: String)

    fun closeEditor()
}
