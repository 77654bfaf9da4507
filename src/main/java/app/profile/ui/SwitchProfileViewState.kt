/*
 * Profile list with mutable ids for the focused and the edited profile.
 */
package app.profile.ui

import nz.co.obretor.ondemand.profile.ProfileState

data class SwitchProfileViewState(val profiles: List<ProfileState>,
                                  var focusedProfileId: String?,
                                  var editProfileId: String?)
