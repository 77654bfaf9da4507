/*
 * Drives a TV settings screen with FAQ, contact and logout entries, rendering SettingsOption
 * states from a SettingsPresenter. Focus on an entry is forwarded to the presenter, and render
 * applies each state by moving focus, fading between the FAQ grid and contact panel, or running
 * logout. Logout takes two steps: a click asks the presenter for an unconfirmed logout, whose
 * state opens a confirmation dialog, and the answer either emits a confirmed state, which restarts
 * MainTVActivity in a fresh task, or pushes a state that ends the flow. onViewCreated must run
 * before render, since render uses the views it binds.
 */
package nz.co.obretor.ondemand.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.leanback.widget.VerticalGridView
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.welveza.core4.extensions.setOnDebounceClickListener

import faq.FaqAdapter

import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.settings.SettingsPresenter.SettingsOption
import nz.co.obretor.ondemand.tv.R

class SettingsController(bundle: Bundle) : BaseTVController<SettingsOption, SettingsPresenter>(bundle) {

    /**
     * These views are bound in onViewCreated, and reading any of them earlier throws because they
     * are lateinit.
     */
    lateinit var helpMenuOptionView: TextView
    lateinit var contactMenuOptionView: TextView
    lateinit var contactView: LinearLayoutCompat
    lateinit var faqView: VerticalGridView

    // Selects the menu option that gains focus
    val focusListener = View.OnFocusChangeListener { view, hasFocus ->
        if (hasFocus) {
            presenter.selectOption(view.id)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        // The logout entry keeps no field; its click emits an unconfirmed logout with the current
        // user's email, or an empty string when there is none.
        view.findViewById<TextView>(R.id.tvSettings_logout)
                .apply {
                    onFocusChangeListener = focusListener
                    setOnDebounceClickListener {
                        val settingsPresenter = presenter
                        settingsPresenter.emitLogout(
                                OnDemandApp.shared.accounts().currentUser().email() ?: "",
                                false)
                    }
                }

        helpMenuOptionView = view.findViewById<TextView>(R.id.tvSettings_faq)
                .apply {
                    onFocusChangeListener = focusListener
                }

        contactMenuOptionView = view.findViewById<TextView>(R.id.tvSettings_contactUs)
                .apply {
                    onFocusChangeListener = focusListener
                }

        // The version line is formatted from fixed build values plus the device model and
        // manufacturer.
        view.findViewById<TextView>(R.id.tvContactVersion)
                .apply {
                    text = OnDemandApp.shared.getString(
                            R.string.contactUs_version,
                            "cmsProd",
                            "1.22.0",
                            370,
                            Build.MODEL,
                            Build.MANUFACTURER)
                }

        contactView = view.findViewById(R.id.tvSettings_contactView)

        faqView = view.findViewById<VerticalGridView>(R.id.tvSettings_faqGridView)
                .apply {
                    setHasFixedSize(true)
                    // A single column lays out one FAQ question per row.
                    setNumColumns(1)
                }
    }

    override fun getLayoutResId(): Int = R.layout.controller_settings

    override fun createPresenter(bundle: Bundle?): SettingsPresenter {
        return SettingsPresenter()
    }

    override fun render(viewState: SettingsOption) {
        // A negative focusedOptionId means no focus change, and the hasFocus check skips
        // requesting focus for a view that already holds it.
        if (viewState.focusedOptionId > -1) {
            findView(viewState.focusedOptionId).let { focusedView ->
                if (focusedView.hasFocus().not()) {
                    focusedView.requestFocus()
                }
            }
        }

        when {
            viewState is SettingsOption.FaqOption -> {
                // The adapter is created once, from the first FaqOption that has questions, and
                // later states with other questions do not replace it; an empty list leaves it
                // unset so a later state can still fill it.
                if (faqView.adapter == null && viewState.questions.isEmpty().not()) {
                    faqView.adapter = FaqAdapter(
                            viewState.questions,
                            R.id.navigation_settings_icon,
                            viewState.selectedOptionId)
                }

                // Panels switch only when this state selects the FAQ entry, and beginTabTransition
                // runs before the visibility changes so that they fade.
                if (viewState.selectedOptionId == R.id.tvSettings_faq) {
                    beginTabTransition()
                    faqView.visibility = View.VISIBLE
                    helpMenuOptionView.isSelected = true
                    contactMenuOptionView.isSelected = false
                    contactView.visibility = View.GONE
                }
            }
            viewState is SettingsOption.ContactOption -> {
                if (viewState.selectedOptionId == R.id.tvSettings_contactUs) {
                    beginTabTransition()
                    helpMenuOptionView.isSelected = false
                    contactMenuOptionView.isSelected = true
                    faqView.visibility = View.GONE
                    contactView.visibility = View.VISIBLE
                }
            }
            viewState is SettingsOption.LogoutOption -> {
                // A confirmed logout starts MainTVActivity with NEW_TASK and CLEAR_TASK, which
                // drops the existing back stack, then finishes this activity.
                if (viewState.hasConfirmed) {
                    activity?.apply {
                        val mainIntent = Intent(this, MainTVActivity::class.java).apply {
                            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }

                        this@SettingsController.startActivity(mainIntent)
                        finish()
                    }
                } else if (viewState.userName.isBlank().not()) {
                    resources?.apply {
                        val title = getString(R.string.dialog_title_logout)
                        val message = getString(R.string.dialog_body_logout, viewState.userName)
                        val yes = getString(R.string.action_ok)
                        val no = getString(android.R.string.cancel)

                        this@SettingsController.showDialog(
                                title,
                                message,
                                yes,
                                no,
                                "LogoutDialog")
                    }
                }
            }
        }
    }

    override fun onDialogButtonClicked(tag: String, which: Int) {
        if (tag == "LogoutDialog") {
            // Button index 0 counts as the positive answer: the account is marked logged out
            // before the confirmed logout state is emitted.
            if (which == 0) {
                val settingsPresenter = presenter
                val accounts = OnDemandApp.shared.accounts()
                val userName = accounts.currentUser().email() ?: ""
                accounts.setLoggedIn(false)
                settingsPresenter.emitLogout(userName, true)
            } else {
                // cancel previous push of logout option
                presenter.viewStates().onNext(SettingsOption.LogoutOption(
                        "",
                        false,
                        presenter.currentViewState().selectedOptionId,
                        R.id.tvSettings_logout))
            }
        } else {
            // Dialogs with any other tag fall through to the base handling.
            super.onDialogButtonClicked(tag, which)
        }
    }

    override fun onRetry(tag: String) {
        // Any retry, whatever its tag, reloads the FAQ questions.
        presenter.loadQuestions()
    }

    fun beginTabTransition() {
        // The root view is cast to ViewGroup, and only the FAQ grid and contact panel are
        // targeted, so other views change without a fade.
        val root = view as ViewGroup
        val transition = Fade().apply {
            addTarget(faqView)
            addTarget(contactView)
        }
        TransitionManager.beginDelayedTransition(root, transition)
    }

    companion object {
        const val zero = 0
    }
}
