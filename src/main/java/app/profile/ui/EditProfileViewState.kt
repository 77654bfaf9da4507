/*
 * Holds one profile's editable fields plus flags that choose which controls the edit screen shows
 * or disables.
 */
package app.profile.ui

/**
 * Only lastName and allowedShow are nullable, and yob is an Int with no range checked here.
 */
data class EditProfileViewState(val profileId: String, val firstName: String,
                                val lastName: String?, val yob: Int,
                                val gender: String,
                                val showAccountOwner: Boolean,
                                val disableDeleteButton: Boolean,
                                val allowedShow: String?,
                                val showPgrWarning: Boolean,
                                val profilePic: String,
                                val showMakeKidsProfile: Boolean)
