/*
 * Builds and sends the create-profile request when the add-profile flow subscribes, reading each
 * collected field from the presenter's map by its class. The response is mapped to the new
 * profile's id, which the success handler receives.
 */
package nz.co.obretor.ondemand.profile

import io.reactivex.Single
import java.util.concurrent.Callable
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.profile.ProfileField.ContentRestriction
import nz.co.obretor.ondemand.profile.ProfileField.FirstName
import nz.co.obretor.ondemand.profile.ProfileField.Gender
import nz.co.obretor.ondemand.profile.ProfileField.Icon
import nz.co.obretor.ondemand.profile.ProfileField.YearOfBirth

// Builds the create-profile request from the fields collected by the presenter
class ProfileCreateCallable(private val presenter: AddProfilePresenter) :
        Callable<Single<String>> {
    override fun call(): Single<String> = TvnzPlay.CONSUMER_API().run {
        val fields = presenter.fieldValues
        // Each lookup ends in !!, so a step never saved, or saved with a null value, throws here.
        // Under Single.defer that throw reaches subscribers as an error instead of escaping.
        val contentRestriction =
                (fields[ContentRestriction::class.java] as? ContentRestriction)?.value!!
        // Only the FirstName entry is read; a value saved under LastName is not used.
        val firstName =
                (fields[FirstName::class.java] as? FirstName)?.value!!
        val yearOfBirth =
                (fields[YearOfBirth::class.java] as? YearOfBirth)?.value!!
        val gender =
                (fields[Gender::class.java] as? Gender)?.value!!
        val iconId =
                (fields[Icon::class.java] as? Icon)?.value?.iconId!!

        createConsumerProfile(
                ConsumerProfileRequest(contentRestriction,
                        firstName,
                        "",
                        yearOfBirth,
                        gender,
                        iconId))
                .map { profile -> profile.id }
    }
}
