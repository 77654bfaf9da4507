/*
 * Pulls the id out of a profile-creation response, and the id may be null.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.play.model.CreateConsumerProfileResponse

object ProfileIdExtractor : ((CreateConsumerProfileResponse) -> String?) {
    override fun invoke(response: CreateConsumerProfileResponse) = response.id
}
