package nz.co.obretor.ondemand.base

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.VisibleForTesting
import app.analytics.DefaultSubscriber
import com.welveza.core4.conductor.dialog.DialogController
import com.welveza.core4.conductor.extensions.getRootController
import com.welveza.core4.extensions.isNotNullOrBlank
import com.welveza.core4.mvp.MvpController
import com.welveza.core4.util.lazyFast
import com.bluelinelabs.conductor.Router
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Date
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty
import dialog.AlertDialogBuilder
import dialog.DialogListener
import io.reactivex.subjects.BehaviorSubject
import keyhandling.KeyEventHandler
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.BuildConfig
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.common.util.determineLogTag
import nz.co.obretor.ondemand.common.util.loggerCache
import nz.co.obretor.ondemand.dialog.SurveyDialogController
import nz.co.obretor.ondemand.profile.InvalidAccountActivity
import nz.co.obretor.ondemand.profile.InvalidProfileActivity
import nz.co.obretor.ondemand.tv.R

abstract class BaseTVController<Presenter : BaseTVPresenter<ViewState, Presenter>, ViewState>(bundle: Bundle = Bundle.EMPTY) : MvpController<Presenter, BaseTVView<ViewState, Presenter>>(bundle), BaseTVView<ViewState, Presenter>, DialogListener, DialogController.OnDismissListener, DialogController.OnCancelListener, KeyEventHandler {
    /* set once this controller has popped itself; no further dialogs are shown after that */
    private var isDismissed = false

    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    /**
     * Called when you must bind the view passed by parameter
     * @param viewState view state
     */
    @VisibleForTesting
    abstract fun render(viewState: ViewState)

    /**
     * Default function to show a dialog.
     *
     * @param title Title of the dialog.
     * @param body Body of the dialog.
     * @param actionPrimary Primary action for the dialog.
     * @param actionSecondary Secondary action for the dialog.
     * @param tag Tag for the dialog, which uniquely identify the dialog.
     * @param cancelable flag indicating if dialog can cancel through. back key
     */
    override fun showDialog(title: String, body: CharSequence, actionPrimary: String, actionSecondary: String, tag: String, cancelable: Boolean) {
        // if controller is dismissed or is in the process of being destroyed then no dialog is shown
        if (isBeingDestroyed || isDismissed) return

        setLoaderVisible(0, false)

        val dialog = AlertDialogBuilder()
        dialog.apply {
            setTitle(title)
            setBody(body)
            setPrimaryAction(actionPrimary)
            setSecondaryAction(actionSecondary)
            setTag(tag)
            args.putBoolean("ARG_CANCELABLE", cancelable)
        }
        dialog.show(this)
    }

    /**
     * The Kotlin form of [BaseTVView.Defaults.showDialog]: blank texts by default, cancelable.
     */
    fun showDialog(title: String = "", body: CharSequence = "", actionPrimary: String = "", actionSecondary: String = "", tag: String) {
        showDialog(title, body, actionPrimary, actionSecondary, tag, true)
    }

    /**
     * Pops the controller with the given tag from this router, or else from the root controller's router.
     *
     * @param tag Tag of the controller to pop.
     */
    fun popControllerWithTag(tag: String) {
        // This router is searched first and then the root router; when neither holds the tag,
        // nothing is popped.
        val controllerWithTag = router.getControllerWithTag(tag)
        if (controllerWithTag != null) {
            router.popController(controllerWithTag)
            return
        }
        val rootControllerWithTag = getRootController().router.getControllerWithTag(tag)
        if (rootControllerWithTag != null) {
            getRootController().router.popController(rootControllerWithTag)
        }
    }

    /**
     * Default function to dismiss dialog with a tag
     *
     * @param tag Tag for the dialog, this is a unique identifier for the dialog.
     */
    open fun dismissDialog(tag: String?) {
        // dismiss correct dialog based on the passed in tag
        popControllerWithTag(tag ?: "DIALOG_GENERIC_ERROR_TAG")
    }

    /**
     * Pops this controller from its router.
     */
    fun dismissSelf() {
        // setting the flag so no further dialogs are shown from this controller
        isDismissed = true
        // The flag is set before popping, so dialog requests made during the pop are ignored.
        router.popCurrentController()
    }

    /**
     * Callback for the dialog action with code 1.
     *
     * @param tag Tag for the dialog, it's a unique identifier for the dialog.
     */
    open fun onDialogPrimaryAction(tag: String) {
    }

    @CallSuper
    override fun onViewCreated(view: View, savedViewInstanceState: Bundle?) {
        super.onViewCreated(view, savedViewInstanceState)
        FirebaseCrashlytics.getInstance().log("onViewCreated，controller=${this::class.java.canonicalName}")
    }

    @CallSuper
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        FirebaseCrashlytics.getInstance().log("onDestroyView，controller=${this::class.java.canonicalName}")
    }

    /**
     * Created from the constructor bundle on first access, such as the subscription in onAttach.
     */
    final override val presenter: Presenter by lazyFast {
        createPresenter(bundle)
    }

    companion object {}

    /**
     * Creates the presenter for this controller.
     *
     * @param args Argument bundle that passed to the controller.
     * @return the instance of `BasePresenter`
     */
    abstract fun createPresenter(args: Bundle): Presenter

    /**
     * Pops to the root controller and starts the invalid profile activity.
     */
    final override fun onInvalidProfile() {
        router.popToRoot()
        startActivity(Intent(activity, InvalidProfileActivity::class.java).addFlags(0))
    }

    /**
     * Pops to the root controller and starts the invalid account activity.
     */
    final override fun onInvalidAccount() {
        router.popToRoot()
        startActivity(Intent(activity, InvalidAccountActivity::class.java).addFlags(0))
    }

    /**
     * Called when you must show a generic error message.
     */
    override fun showMessage(tag: String?) {
        // we're going to use this tag to identify the dialogs we show and can limit one
        // dialog for this message in one controller
        val dialogTag = tag ?: "DIALOG_GENERIC_ERROR_TAG"

        // check if dialog has already been displayed (using the tag) in this controller and simply ignore
        // any further attempts to show the same dialog
        val controller = router.getControllerWithTag(dialogTag) ?: getRootController().router.getControllerWithTag(dialogTag)

        // A dialog with this tag in this router or the root router is already showing, so at most
        // one dialog per tag is shown.
        if (controller != null) {
            return
        }

        stopAllAudio(delayed = false)

        dismissDialog(tag)

        val resources = this.resources

        // Resources are null when the controller has no activity; no dialog is shown then.
        resources?.run {
            AlertDialogBuilder().apply {
                setTitle(getString(R.string.generic_error_title))
                setBody(getText(R.string.generic_error_description))
                setPrimaryAction(getString(R.string.error_close))
                setSecondaryAction(getString(R.string.generic_error_try_again))
                setTag(tag ?: "DIALOG_GENERIC_ERROR_TAG")
            }.show(this@BaseTVController)
        }
    }

    /**
     * Returns the observable of view states that this controller renders.
     */
    open fun asObservable(viewStateSubject: BehaviorSubject<ViewState>): Observable<ViewState> = viewStateSubject

    override fun onAttach(view: View) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - onAttach, this=$this")
        }
        setLoaderVisible(0, false)
        // The view state stream is subscribed on every attach and cleared on detach, so only an
        // attached view is rendered.
        asObservable(presenter.viewStateSubject)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : DefaultSubscriber<ViewState>() {
                    override fun onSubscribe(disposable: Disposable) {
                        disposables.add(disposable)
                    }

                    override fun onNext(data: ViewState & Any) {
                        render(data)
                    }

                    // After an error the stream has ended, so nothing more is rendered until the
                    // next attach subscribes again.
                    override fun onError(error: Throwable) {
                        if (BuildConfig.DEBUG) {
                            loggerCache.onNext("\ne::${determineLogTag()} - ${error.localizedMessage ?: ""}")
                        }
                    }
                })

        // Delivery is posted to the main thread, so a value emitted during subscription is
        // rendered after this method returns.
        super.onAttach(view)
    }

    override fun onDetach(view: View) {
        if (BuildConfig.DEBUG) {
            loggerCache.onNext("\ni::${determineLogTag()} - onDetach, this=$this")
        }
        super.onDetach(view)
        // clear(), unlike dispose(), leaves the composite usable, so the next onAttach can add a
        // new subscription.
        disposables.clear()
    }

    override fun onDialogAction(actionId: Int, tag: String) {
        // handle the 'close app' dialog action
        if (tag == "DIALOG_EXIT_TAG" && actionId == 0) {
            // The current profile and the tracked identity are cleared before the activity
            // finishes.
            OnDemandApp.shared.preference.currentProfileId = null

            Segment.shared.trackedIdentity = ""

            activity?.finish()
            return
        }

        when (actionId) {
            0 ->  //redirect the user to the Main activity
                activity?.let { activity ->
                    startActivity(Intent(activity, MainTVActivity::class.java).apply { flags = 0 })
                    activity.finish()
                }
            1 -> onDialogPrimaryAction(tag)
            else -> if (BuildConfig.DEBUG) {
                loggerCache.onNext("\ne::${determineLogTag()} - Unknown dialog action code: $actionId for dialog $tag")
            }
        }
    }

    override fun onDialogDismissed(tag: String) {
    }

    override fun onDialogCancelled(tag: String) {
    }

    /**
     * @return a boolean for should show survey.
     */
    open fun shouldShowSurvey(): Boolean {
        val feature = FeatureToggles.CoViewingSurvey
        val enabled = feature.isEnabled()

        if (!enabled) {
            // feature toggle is off
            return false
        }

        val currentProfile = OnDemandApp.shared.userContext.currentConsumerProfile

        // No profile, a child profile or a preschool restriction all suppress the survey.
        if (currentProfile == null || currentProfile.isChildProfile() || currentProfile.contentRestriction == "preschool") {
            // when in child mode don't show the survey
            return false
        }

        val id = feature.lookupProperty("surveyID", "")
        // surveyId is stored before the blank checks, so it is set even when this returns false.
        // showSurvey shows nothing until this has run with a non-null id.
        surveyId = id

        // The id, question and answers must each be non-blank; any blank one suppresses the
        // survey.
        if (!id.isNotNullOrBlank()) {
            return false
        }

        val question = feature.lookupProperty("surveyQuestion", "")

        if (!question.isNotNullOrBlank()) {
            return false
        }

        val answer = feature.lookupProperty("surveyAnswers", "")

        if (!answer.isNotNullOrBlank()) {
            // feature toggle is set up but ID or question or answer is missing
            return false
        }

        // get the time the user has seen this specific survey using the survey id
        val seenDate = OnDemandApp.shared.preference.sharedPreferences.getLong("KEY_SURVEY_SEEN_AT_$id", 0L)

        // Only "yes" or "true", in any case, mean show once; any other value, including empty,
        // falls back to the cooldown.
        val showOnce = feature.lookupProperty("showOnce", "").lowercase()
        return if (showOnce == "yes" || showOnce == "true") {

            // only ever shown once
            if (seenDate == 0L) {
                // it was never seen so do show it!
                true
            } else {
                // the property was set to show once and we already have a survey seen date
                // so we will not show it again
                false
            }
        } else {
            val now = Date().time
            // the number of hours that must pass before the next display
            val cooldown: Int = feature.lookupProperty("cooldown", "12").toIntOrNull() ?: 12

            // check that the time that's passed is within range, e.g. time now - cool down in hours
            // is greater than the seen date, default to a 12 hour window
            // cooldown * 3600000L is computed as a Long, so large hour values do not overflow Int.
            // With the default 12 hours the window is 43,200,000 ms, and a never-seen survey
            // (seenDate 0) always passes.
            seenDate < now - (cooldown * 3600000L)
        }
    }

    private var surveyId: String? = null

    /**
     * Shows the survey dialog and records the time it was seen.
     */
    fun showSurvey() {
        // no dialog while the controller is being destroyed or has been dismissed
        if (isBeingDestroyed || isDismissed) {
            return
        }

        setLoaderVisible(0, false)

        // The seen time is written before the dialog is shown and is keyed by the stored surveyId.
        // The dialog arguments are read from the toggle again.
        surveyId?.also { surveyId ->
            // record that this survey has been seen by the user by adding the current time
            // to shared preferences against this question's surveyId
            OnDemandApp.shared.preference.sharedPreferences.edit().putLong("KEY_SURVEY_SEEN_AT_$surveyId", Date().time).apply()

            val id: String = FeatureToggles.CoViewingSurvey.lookupProperty("surveyID", "")

            val question: String = FeatureToggles.CoViewingSurvey.lookupProperty("surveyQuestion", "")

            val answer: String = FeatureToggles.CoViewingSurvey.lookupProperty("surveyAnswers", "")

            val params = Bundle().also { bundle ->
                bundle.putString("ARG_TAG", "TAG_SURVEY")
                bundle.putBoolean("ARG_CANCELABLE", true)
                bundle.putString("ARG_PARAM_SURVEY_ID", id)
                bundle.putString("ARG_PARAM_QUESTION", question)
                bundle.putString("ARG_PARAM_ANSWERS", answer)
            }
            SurveyDialogController(params).show(this)
        }
    }

    /**
     * Gives up the audio focus before an error dialog comes up, so nothing keeps playing behind
     * it. Players override this to stop their own playback.
     */
    open fun stopAllAudio(delayed: Boolean) {
        (activity as? MainTVActivity)?.abandonAudioFocus()
    }

    // region Throttling

    private var lastThrottledAt: Long = 0L

    /**
     * Synchronized so the read, compare and write of lastThrottledAt happen as one step when
     * called from several threads.
     */
    @Synchronized
    fun shouldThrottle(millis: Int): Boolean{
        val lastThrottleTime = lastThrottledAt

        val now = Date().time

        // Zero means nothing has been recorded yet, so the first call is never throttled.
        if (lastThrottleTime > 0) {
            val delta = now - lastThrottleTime

            // A call inside the window is throttled without moving lastThrottledAt, so the window
            // runs from the last unthrottled call. With millis = 500 and the last call at 10,000,
            // a call at 10,300 has delta 300 and is throttled, and one at 10,600 passes.
            if (delta < millis) {

                // a delta more than a minute negative means the clock went backwards, so restart from now
                if (delta < -60000L) {
                    lastThrottledAt = now
                }
                return true
            }
        }

        // we're not throttling, so record this call
        lastThrottledAt = now

        return false
    }

    /**
     * The router this controller sits on.
     */
    override fun getAttachedRouter(): Router? = router

    //region setLoaderVisible
    /**
     * Forwards the loader's visibility to the hosting activity when it is a `BaseTVView`.
     */
    final override fun setLoaderVisible(delayMillis: Long, visible: Boolean) {
        (activity as? BaseTVView<*, *>)?.setLoaderVisible(delayMillis, visible)
    }
    //endregion

    // endregion

    // region KeyEvents

    override fun dispatchKeyEvent(event: KeyEvent): Boolean = false

    // endregion
}
