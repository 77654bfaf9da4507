package nz.co.obretor.ondemand.play.ui.addprofile

import nz.co.obretor.ondemand.common.events.Event
import nz.co.obretor.ondemand.common.model.ConsumerProfile

/**
 * Posted once the server has deleted [profile].
 */
class DeleteProfileEvent(val profile: ConsumerProfile) : Event
