package nz.co.obretor.ondemand.play.ui.addprofile

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.ConsumerProfile

/**
 * The profile selection kept on the device, as the profile screens change it.
 */
object ProfileProvider {

    /**
     * Forgets a profile the server has deleted: when it was the current profile, none is current any more.
     */
    fun deleteProfile(profile: ConsumerProfile) {
        if (profile.id == OnDemandApp.shared.preference.currentProfileId)
            OnDemandApp.shared.preference.currentProfileId = null
    }
}
