/*
 * Shows a survey question with up to eight answer buttons and a skip button, taking the survey id,
 * question and answers from the controller args and falling back to feature toggle properties.
 * onViewCreated fills and wires the views, onAttach restores focus and starts a 30 second
 * auto-skip countdown, and onDetach and onActivityStopped cancel the running jobs. Answering,
 * skipping, pressing back, timing out and bad answer data each end the dialog and report an action
 * code to the callbacks. Coroutines wait on the IO scope and post every view change to the Main
 * scope.
 */
package nz.co.obretor.ondemand.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import app.analytics.updateVisibility
import app.toggles.FeatureToggles
import app.toggles.FeatureToggles.ToggleDefinition.Companion.lookupProperty
import com.welveza.core4.conductor.dialog.DialogControllerWithCallbacks
import com.welveza.core4.extensions.setOnDebounceClickListener
import dialog.DialogListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.AnalyticsProperty
import nz.co.obretor.ondemand.common.analytics.Segment
import nz.co.obretor.ondemand.tv.R

class SurveyDialogController(args: Bundle) : DialogControllerWithCallbacks<DialogListener>(args) {

    private var focusJob: Job? = null
    private var timeoutJob: Job? = null
    /**
     * Updated by the focus listener on every global focus change while attached, so it holds the
     * last focused view rather than the first.
     */
    var firstFocusView: View? = null
    private var timerText: TextView? = null
    var skipView: TextView? = null
    /**
     * Set by whichever of a response or a dismissal comes first, so at most one of the responded
     * or dismissed events is tracked.
     */
    private var dismissed = false
    private var displayTracked = false
    private var surveyId: String? = null
    private val mainScope = CoroutineScope(Dispatchers.Main)
    private val ioScope = CoroutineScope(Dispatchers.IO)
    private var answerViewIds: ArrayList<Int> = ArrayList()
    /**
     * Cleared once the activity stops and never set again, so later attaches show no countdown and
     * never auto-skip.
     */
    private var timeoutEnabled: Boolean = true

    override val layoutResId: Int
        get() = R.layout.controller_survey_dialog

    // Remembers the focused view so focus can be restored when the view is attached again
    private val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, newFocus ->
        firstFocusView = newFocus
    }

    /**
     * Shared exit for back, skip, timeout and unusable answers; after cancelling both jobs and
     * unhooking the focus listener it reports action code 10.
     */
    private fun dismissSurvey() {
        if (!dismissed) {
            dismissed = true
            trackEvent(hashMapOf(), "coview_survey_dismissed")
        }
        focusJob?.cancel()
        timeoutJob?.cancel()
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
        dismiss()
        callbacks?.onDialogAction(10, tag)
    }

    private fun trackEvent(properties: HashMap<String, String>, eventName: String) {
        // surveyId is null until onViewCreated runs, so the id is read again from the args or the
        // toggle in that case; the extra properties are put last and win on a clashing key.
        val eventArgs = Segment.shared.createSegmentAnalyticsBundleV2(null, eventName)

        eventArgs.properties?.put(AnalyticsProperty.CATEGORY.v2, "surveys")
        eventArgs.properties?.put("survey_id", surveyId ?: args.getString("ARG_PARAM_SURVEY_ID", FeatureToggles.CoViewingSurvey.lookupProperty("surveyID", "")))

        for (key in properties.keys) {
            eventArgs.properties?.put(key, properties[key]!!)
        }

        Segment.shared.track(OnDemandApp.shared, eventArgs, true)
    }

    override fun handleBack(): Boolean {
        dismissSurvey()

        return true
    }

    override fun onActivityStopped(activity: Activity) {
        timeoutJob?.cancel()
        focusJob?.cancel()
        timeoutEnabled = false
        timerText?.visibility = View.GONE
        super.onActivityStopped(activity)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        view.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)

        // Skip gets focus only when no view was remembered; a remembered view that refuses focus
        // does not fall back, because requestFocus returns a non-null Boolean.
        firstFocusView?.requestFocus() ?: skipView?.requestFocus()

        if (timeoutEnabled) {
            // Milliseconds left: ticks show 00:30, 00:29 down to 00:01, which is 30 ticks a second
            // apart before dismissal, and every attach restarts from 30.
            var count = 30000

            timeoutJob?.cancel()
            timeoutJob = ioScope.launch {
                while (count > 0 && this.isActive) {
                    // Copied because count is lowered before the posted text update runs.
                    val shown = count
                    mainScope.launch(Dispatchers.Main) {
                        timerText?.text = "Auto skips in 00:${(shown / 1000).toString().padStart(2, '0')}"
                        timerText?.visibility = View.VISIBLE
                    }
                    count -= 1000
                    delay(1000)
                }

                // Skipped when the job was cancelled by detach, activity stop or dismissal, so
                // only a completed countdown auto-dismisses.
                if (this.isActive) {
                    mainScope.launch(Dispatchers.Main) {
                        dismissSurvey()
                    }
                }
            }
        }
    }

    override fun onDetach(view: View) {
        timeoutJob?.cancel()
        view.viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        focusJob?.cancel()
        super.onDetach(view)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        surveyId = args.getString("ARG_PARAM_SURVEY_ID", FeatureToggles.CoViewingSurvey.lookupProperty("surveyID", ""))

        if (!displayTracked) {
            displayTracked = true
            trackEvent(hashMapOf(), "coview_survey_displayed")
        }

        val questionText = findView(R.id.survey_question) as TextView
        questionText.text = args.getString("ARG_PARAM_QUESTION", FeatureToggles.CoViewingSurvey.lookupProperty("surveyQuestion", ""))
        questionText.updateVisibility()

        timerText = findView(R.id.survey_disclaimer_timer) as TextView

        answerViewIds = arrayListOf(
            R.id.survey_answer_one,
            R.id.survey_answer_two,
            R.id.survey_answer_three,
            R.id.survey_answer_four,
            R.id.survey_answer_five,
            R.id.survey_answer_six,
            R.id.survey_answer_seven,
            R.id.survey_answer_eight
        )

        // Quotes and brackets are stripped and the text split on commas, so ["Yes", "No"] gives
        // "Yes" and " No" with the space kept, and an answer holding a comma becomes two answers.
        val answers: List<String> = args.getString("ARG_PARAM_ANSWERS", FeatureToggles.CoViewingSurvey.lookupProperty("surveyAnswers", "")).replace("\"", "").replace("[", "").replace("]", "").split(",").take(8)
        val answerCount = answers.size

        // Splitting an empty string gives one empty element, which is the case caught here.
        if (answerCount == 0 || (answerCount == 1 && answers[0].isEmpty())) {
            // error
            dismissSurvey()
            return
        }

        for ((i, answerId) in answerViewIds.withIndex()) {
            if (i < answerCount) {
                val answerView = findView(answerId) as TextView
                answerView.text = answers[i]
                // The last shown answer links down to skip, so D-pad navigation passes over the
                // hidden answer views.
                if (i == answerCount - 1) {
                    answerView.nextFocusDownId = R.id.survey_skip
                }
                answerView.visibility = View.VISIBLE

                answerView.setOnDebounceClickListener {
                    view.viewTreeObserver?.removeOnGlobalFocusChangeListener(focusListener)
                    val response = answers[i]
                    if (!dismissed) {
                        dismissed = true
                        trackEvent(hashMapOf("survey_response" to response), "coview_survey_responded")
                    }
                    // Answer n reports action code n times 29, giving 29 for the first answer up
                    // to 232 for the eighth, none equal to the dismiss code 10.
                    callbacks?.onDialogAction((i + 1) * 29, tag)
                    dismiss()
                }
            } else {
                (findView(answerId) as View).visibility = View.GONE
            }
        }

        val skip = findView(R.id.survey_skip) as TextView
        skip.setOnDebounceClickListener {
            dismissSurvey()
        }

        skipView = skip
        // Focus is set about 300 ms after creation, using the same fallback rule as onAttach.
        focusJob = ioScope.launch {
            delay(300)

            if (this.isActive) {
                mainScope.launch(Dispatchers.Main) {
                    firstFocusView?.requestFocus() ?: skipView?.requestFocus()
                }
            }
        }
    }

    companion object
}
