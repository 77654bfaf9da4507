/*
 * Holds the editable fields of one consumer profile and turns them into both the edit screen's
 * view state and the save request. The constructor copies the starting profile into fieldsByType,
 * a map keyed by each field's concrete class. Every later read looks a field up by class, casts it
 * back and falls back to a default when it is absent. buildViewState maps raw codes such as the
 * content restriction and gender to display values, and onViewAttached pushes it only on first
 * attach. doUpdateProfile reads the same map into a ConsumerProfileRequest and passes the server
 * call's result to ProfileUpdatedHandler.
 */
package nz.co.obretor.ondemand.profile

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.model.ConsumerProfile
import nz.co.obretor.ondemand.common.model.ConsumerProfileRequest
import nz.co.obretor.ondemand.play.model.ProfileIcon
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.tv.R
import app.profile.ui.EditProfileView
import app.profile.ui.EditProfileViewState

class EditProfilePresenter(initialProfile: ConsumerProfile) :
    BaseTVPresenter<EditProfileViewState, EditProfilePresenter>() {

    /**
     * Used both as the id in the view state and as the target of the edit call, so both always
     * refer to the profile the presenter was built from.
     */
    internal val profileId = initialProfile.id

    /**
     * Decides whether a last name field exists, and feeds several flags in the view state.
     */
    internal val accountOwner: Boolean = initialProfile.accountOwner

    /**
     * Holds at most one field per class, because a second put with the same key replaces the
     * first. Keys come from javaClass, so lookups must use the concrete subclass, such as
     * ProfileField.FirstName::class.java.
     */
    internal val fieldsByType = mutableMapOf<Class<*>, ProfileField<*>>()

    /**
     * When true, refreshView passes the icon id to onAvatarChosen before closing the editor.
     */
    var showIcon = false

    init {
        // listOfNotNull drops the null slot, so a profile that is not the account owner has no
        // LastName entry. buildViewState then passes a null last name, while doUpdateProfile sends
        // "".
        listOfNotNull(
            ProfileField.FirstName(initialProfile.firstName),
            if (initialProfile.accountOwner) {
                ProfileField.LastName(initialProfile.lastName)
            } else {
                null
            },
            ProfileField.YearOfBirth(initialProfile.yearOfBirth),
            ProfileField.Gender(initialProfile.gender),
            ProfileField.Icon(ProfileIcon(initialProfile.iconId, initialProfile.iconImage)),
            ProfileField.ContentRestriction(initialProfile.contentRestriction)
        ).forEach { field -> fieldsByType[field.javaClass] = field }
    }

    fun buildViewState(): EditProfileViewState {

        // A missing restriction is treated as "none", which the flags below read as unrestricted.
        val contentRestriction = (fieldsByType[ProfileField.ContentRestriction::class.java]
                as? ProfileField.ContentRestriction)?.value ?: "none"

        // Only three codes get a label: "preschool" gets the preschool text, while "preteenPG" and
        // "preteenG" both get the kids text. Any other value gives null.
        val allowedShow = when (contentRestriction) {
            "preschool" -> OnDemandApp.shared.getString(R.string.edit_profile_allowed_show_preschool)
            "preteenPG", "preteenG" -> OnDemandApp.shared.getString(R.string.edit_profile_allowed_show_kids)
            else -> null
        }

        // Arguments are positional. Example for a non-owner with "preteenG": both owner flags are
        // false, allowedShow is the kids text, the preteenG flag is true and the final flag is
        // false. The final flag is true only for a non-owner whose restriction is "none".
        return EditProfileViewState(
            profileId,
            (fieldsByType[ProfileField.FirstName::class.java] as? ProfileField.FirstName)?.value ?: "",
            (fieldsByType[ProfileField.LastName::class.java] as? ProfileField.LastName)?.value,
            (fieldsByType[ProfileField.YearOfBirth::class.java] as? ProfileField.YearOfBirth)?.value ?: 0,
            (fieldsByType[ProfileField.Gender::class.java] as? ProfileField.Gender)?.value?.let { gender ->
                when (gender) {
                    "female" -> OnDemandApp.shared.getString(R.string.profile_choose_gender_female)
                    "male" -> OnDemandApp.shared.getString(R.string.profile_choose_gender_male)
                    "diverse" -> OnDemandApp.shared.getString(R.string.profile_choose_gender_diverse)
                    else -> ""
                }
            } ?: "",
            accountOwner,
            accountOwner,
            allowedShow,
            contentRestriction == "preteenG",
            (fieldsByType[ProfileField.Icon::class.java] as? ProfileField.Icon)?.value?.iconImageUrl ?: "",
            !accountOwner && contentRestriction == "none"
        )
    }

    /**
     * While showIcon is set, the icon field and its id must exist; otherwise error() throws
     * IllegalStateException and the editor stays open.
     */
    fun refreshView() {
        if (showIcon) {
            (view as? EditProfileView)?.onAvatarChosen(
                (fieldsByType[ProfileField.Icon::class.java] as? ProfileField.Icon)?.value?.iconId
                    ?: error("Required value was null.")
            )
        }
        (view as? EditProfileView)?.closeEditor()
    }

    /**
     * Only asks the view to open an editor; the map is not changed here.
     */
    fun onFieldChanged(field: ProfileField<*>) {
        (view as? EditProfileView)?.openFieldEditor(field)
    }

    /**
     * Saves the profile with the current fields; the edit screen is rebuilt once the server accepts
     * it.
     */
    fun doUpdateProfile() {
        // Arguments are in this order: restriction, first name, last name, year, gender, icon id.
        // Absent fields are sent as "none", "", "", 0, "" and "".
        val request = ConsumerProfileRequest(
            (fieldsByType[ProfileField.ContentRestriction::class.java] as? ProfileField.ContentRestriction)?.value ?: "none",
            (fieldsByType[ProfileField.FirstName::class.java] as? ProfileField.FirstName)?.value ?: "",
            (fieldsByType[ProfileField.LastName::class.java] as? ProfileField.LastName)?.value ?: "",
            (fieldsByType[ProfileField.YearOfBirth::class.java] as? ProfileField.YearOfBirth)?.value ?: 0,
            (fieldsByType[ProfileField.Gender::class.java] as? ProfileField.Gender)?.value ?: "",
            (fieldsByType[ProfileField.Icon::class.java] as? ProfileField.Icon)?.value?.iconId ?: ""
        )
        subscribeSingle(TvnzPlay.CONSUMER_API().editConsumerProfile(profileId, request), ProfileUpdatedHandler(this))
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // The isFirstAttach guard keeps later attaches from pushing a state rebuilt from the
        // fields.
        if (isFirstAttach) viewStateSubject.onNext(buildViewState())
    }
}
