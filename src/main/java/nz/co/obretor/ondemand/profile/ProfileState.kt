/*
 * Models each entry in the profile switcher: either a real profile with its display id, icon and
 * name plus the ConsumerProfile it came from, or the single add-profile entry.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.common.model.ConsumerProfile

sealed class ProfileState {
    data class ProfileItem(val id: String, val iconUri: String, val name: CharSequence, val originalProfile: ConsumerProfile) : ProfileState() {
        override fun toString(): String {
            return "Profile(id=$id, iconUri=$iconUri, name=$name, originalProfile=$originalProfile)"
        }
    }

    object AddProfileItem : ProfileState()
}
