/*
 * Runs a multi-step profile creation form. Each field is pushed as a child controller into the
 * container, and each child reports back through ProfileFieldHost. onFieldOpened turns the opened
 * step into a progress value on the presenter's view state subject, and render animates that value
 * onto the progress bar. onFieldSaved stores the value in the presenter's fieldValues and opens
 * the next step; after the icon step it subscribes to profile creation. Success replaces this
 * controller with ProfileSuccessController, and a 409 failure shows a dialog whose action pops
 * this controller.
 */
package nz.co.obretor.ondemand.profile

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.common.analytics.AnalyticsEvent
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import profileui.AddProfileView
import profileui.AddProfileViewState
import nz.co.obretor.ondemand.tv.R
import retrofit2.HttpException

class AddProfileController : BaseTVController<AddProfilePresenter, AddProfileViewState>(),
        AddProfileView, BaseProfileFieldController.ProfileFieldHost {
    override fun getLayoutResId(): Int = R.layout.controller_add_profile
    override fun createPresenter(args: Bundle) = AddProfilePresenter()

    private lateinit var progressBar: ProgressBar
    private lateinit var controllerContainer: ViewGroup

    /**
     * Recreated on each attach with that view's context. It is null before the first attach, so
     * tracking calls are skipped until then.
     */
    private var segmentHelper: SegmentHelper? = null

    override fun onAttach(view: View) {
        super.onAttach(view)
        segmentHelper = SegmentHelper(view.context, PageType.AddProfile)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        progressBar = view.findViewById(R.id.addProfile_progress)
        controllerContainer = view.findViewById(R.id.addProfile_controller)
    }

    /**
     * Holds the running progress animation so the next render can cancel it before starting
     * another from the bar's current value.
     */
    private var progressAnimator: ValueAnimator? = null

    /**
     * Needs progressBar, which is set in onViewCreated. Example: with the bar at 40 and year of
     * birth opening, the state is 60 and the bar animates from 40 to 60. An equal value is set
     * directly with no animation.
     */
    override fun render(viewState: AddProfileViewState) {
        progressAnimator?.cancel()
        if (progressBar.progress != viewState.progress) {
            val anim = ValueAnimator.ofInt(progressBar.progress, viewState.progress)
            anim.addUpdateListener { progressBar.progress = it.animatedValue as Int }
            anim.start()
            progressAnimator = anim
        } else {
            progressBar.progress = viewState.progress
        }
    }

    override fun showField(field: ProfileField<*>) {
        // Name fields are rebuilt as FirstName or LastName, keeping the value. Year of birth and
        // gender start with the field's value. Only the name and year-of-birth steps get the Next
        // text as their confirm label.
        val controller = when (field) {
            is ProfileField.Name -> EnterNameController.newInstance(
                    resources!!.getString(R.string.next),
                    if (field is ProfileField.FirstName) ProfileField.FirstName(field.value)
                    else ProfileField.LastName(field.value)
            )
            is ProfileField.ContentRestriction -> ChooseContentRestrictionController(
                    bundleOf("INIT_RESTRICTION" to "none"))
            is ProfileField.YearOfBirth -> EnterYearOfBirthController.newInstance(
                    resources!!.getString(R.string.next),
                    field.value,
                    false)
            is ProfileField.Gender -> ChooseGenderController(
                    bundleOf("ARG_INIT_GENDER" to field.value))
            is ProfileField.Icon -> ChooseProfileIconController(
                    Bundle(1).apply {
                        putBoolean(
                                "asrni",
                                true)
                    })
        }

        // Each step is pushed onto the container's child router rather than replacing the current
        // one, so earlier steps stay on its backstack beneath it. Both directions use fades.
        getChildRouter(controllerContainer)
                .pushController(
                        RouterTransaction.with(controller)
                                .pushChangeHandler(FadeChangeHandler())
                                .popChangeHandler(FadeChangeHandler())
                )
    }

    override fun onFieldSaved(field: ProfileField<*>) {
        // Keyed by the concrete class, so saving the same step again replaces its earlier value.
        // The entry is stored before the null check below runs.
        presenter.fieldValues[field.javaClass] = field

        checkNotNull(field.value) { "Value for $field can't be null" }
        // Each saved field opens the next one; the last one creates the profile
        (presenter.view as? AddProfileView)?.apply {
            // The steps run in this order: content restriction, name, year of birth, gender, icon.
            // The create call is deferred, so the request is built from fieldValues only at
            // subscription, and results are delivered on the main thread.
            when (field) {
                is ProfileField.ContentRestriction -> showField(ProfileField.FirstName(null))
                is ProfileField.Name -> showField(ProfileField.YearOfBirth(null))
                is ProfileField.YearOfBirth -> showField(ProfileField.Gender(null))
                is ProfileField.Gender -> showField(ProfileField.Icon(null))
                is ProfileField.Icon -> {
                    presenter.subscribeSingle(
                            single = Single.defer(ProfileCreateCallable(presenter))
                                    .observeOn(AndroidSchedulers.mainThread()),
                            onSuccess = ProfileCreatedHandler(presenter),
                            onError = ProfileCreateErrorHandler(presenter),
                            tag = "create_profile")
                }
            }
        }
    }

    override fun onFieldOpened(field: Class<out ProfileField<*>>) {
        // Compares classes exactly, so only these five types change progress. Any other class,
        // such as LastName, returns without publishing a state.
        val state = when (field) {
            ProfileField.ContentRestriction::class.java -> AddProfileViewState(INDEX_CONTENT_RESTRICTION)
            ProfileField.FirstName::class.java -> AddProfileViewState(INDEX_FIRST_NAME)
            ProfileField.YearOfBirth::class.java -> AddProfileViewState(INDEX_YEAR_OF_BIRTH)
            ProfileField.Gender::class.java -> AddProfileViewState(INDEX_GENDER)
            ProfileField.Icon::class.java -> AddProfileViewState(INDEX_ICON)
            else -> return
        }

        presenter.viewStateSubject.onNext(state)
    }

    override fun trackAvatarSelection(avatarId: String) {
        segmentHelper?.trackByEvent(
                AnalyticsEvent.PROFILE_SUCCESS,
                mapOf(
                        AnalyticsProperty.AVATAR to avatarId))
        segmentHelper?.trackByEvent(
                AnalyticsEvent.PROFILE_SUCCESS,
                mapOf(
                        AnalyticsProperty.AVATAR to avatarId),
                true)
    }

    override fun showCreateError(httpException: HttpException) {
        // Throws when the controller has no resources, such as when it is not attached to an
        // activity.
        val res = resources ?: error("Couldn't retrieve resources")
        // Only a 409 response shows a dialog; any other status code shows nothing here.
        when (httpException.code()) {
            409 -> {
                showDialog(
                        res.getString(R.string.error_too_many_profiles_title),
                        res.getString(R.string.error_too_many_profiles),
                        res.getString(R.string.ok),
                        tag = DIALOG_TAG_CREATE_PROFILE_ERROR
                )
            }
        }
    }

    override fun showProfileCreated(createdProfileId: String) {
        // Replaces this controller instead of pushing, so leaving the success screen returns to
        // whatever was below the add-profile flow.
        router.replaceTopController(
                RouterTransaction.with(
                        ProfileSuccessController(
                                Bundle(1).apply {
                                    putString(ProfileSuccessController.PROFILE_ID, createdProfileId)
                                }))
                        .pushChangeHandler(FadeChangeHandler())
                        .popChangeHandler(FadeChangeHandler())
        )
    }

    companion object {
        private const val DIALOG_TAG_CREATE_PROFILE_ERROR = "DIALOG_TAG_CREATE_PROFILE_ERROR"

        /**
         * Progress values for the steps, rising by 20 from the first field up to 100 at the icon
         * step.
         */
        const val INDEX_CONTENT_RESTRICTION = 20
        const val INDEX_FIRST_NAME = 40
        const val INDEX_YEAR_OF_BIRTH = 60
        const val INDEX_GENDER = 80
        const val INDEX_ICON = 100
    }

    /**
     * The create-error dialog's action closes the whole add-profile flow; other tags go to the
     * base handling.
     */
    override fun onDialogAction(which: Int, tag: String) {
        when (tag) {
            DIALOG_TAG_CREATE_PROFILE_ERROR -> router.popCurrentController()
            else -> super.onDialogAction(which, tag)
        }
    }

}
