/*
 * Runs the TV settings screen: a side menu picks one of four panels (help, legal, account,
 * connection), feature toggles hide or show items, and presenter events drive the logout flow and
 * the connection speed test display. onViewCreated binds the views and the menu listeners, and
 * onAttach puts focus on help and resets the presenter. Logout works in two steps: the logout item
 * emits an unconfirmed Logout event, render shows a dialog, and onDialogAction either emits a
 * confirmed event, which makes render restart the app, or an empty-name event that render ignores.
 * The speed test button calls the presenter, and render lays out the connection panel for each
 * SpeedTest status it receives.
 */
package nz.co.obretor.ondemand.settings

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.welveza.core4.extensions.setOnDebounceClickListener
import app.toggles.FeatureToggles
import java.text.DecimalFormat
import java.text.NumberFormat
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.NavigableTVController
import nz.co.obretor.ondemand.common.service.TvnzPlay
import nz.co.obretor.ondemand.settings.SpeedTestState.SpeedTestStatus
import nz.co.obretor.ondemand.tv.R

class SettingsControllerNew(bundle: Bundle) : NavigableTVController<SettingsPresenter, SettingsPresenter.Event>(bundle) {

	companion object {
		const val INITIAL_VALUE = 0
	}

	/**
	 * View references stay null until onViewCreated assigns them, so every use goes through a safe
	 * call and does nothing before then.
	 */
	var legalButton: TextView? = null
	var connectionMenuItem: TextView? = null
	var helpContainer: View? = null
	var legalContainer: View? = null
	var connectionContainer: View? = null
	var accountContainer: View? = null
	var contactUsTitle: View? = null
	var contactUsLink: View? = null
	var privacyPolicyTitle: View? = null
	var privacyPolicyLink: View? = null
	var oldHouseRulesText: View? = null
	var oldHouseRulesLink: View? = null
	var accountEmail: TextView? = null
	var connectionTitle: TextView? = null
	var connectionDescription: TextView? = null
	var connectionButton: AppCompatButton? = null
	var progressContainer: View? = null
	var progressCount: TextView? = null
	var progressBar: ProgressBar? = null
	var progressStatus: TextView? = null
	var speedContainer: View? = null
	var connectionSpeedCount: TextView? = null
	var connectionSpeedIcon: ImageView? = null
	var testsContainer: View? = null
	var testOneIcon: ImageView? = null
	var testTwoIcon: ImageView? = null
	var testThreeIcon: ImageView? = null
	var testFourIcon: ImageView? = null

	override fun getLayoutResId(): Int = R.layout.controller_settings_new

	override fun createPresenter(args: Bundle): SettingsPresenter {
		return SettingsPresenter(TvnzPlay.CONTENT_API())
	}

	/**
	 * Help gets both focus and its panel, so each attach starts on the help section; toggles and
	 * the email are read again here so changes made while detached show up.
	 */
	override fun onAttach(view: View) {
		super.onAttach(view)
		view.findViewById<View>(R.id.tvSettings_help).requestFocus()
		showHelpSection()
		updateVisibilities()

		connectionMenuItem?.visibility = if (FeatureToggles.AtvInternetConnectionTab.isEnabled()) View.VISIBLE else View.GONE

		// reset is called on both attach and detach, so each visit starts from the presenter's
		// reset state.
		presenter.reset()

		accountEmail?.text = SettingsPresenter.maskedEmail()
	}

	override fun onDetach(view: View) {
		super.onDetach(view)
		presenter.reset()
	}

	override fun onViewCreated(view: View, savedViewState: Bundle?) {
		super.onViewCreated(view, savedViewState)

		helpContainer = view.findViewById(R.id.tvSettings_helpContainer)
		legalContainer = view.findViewById(R.id.tvSettings_legalContainer)
		connectionContainer = view.findViewById(R.id.tvSettings_connectionContainer)
		accountContainer = view.findViewById(R.id.tvSettings_accountContainer)
		accountEmail = view.findViewById(R.id.tvSettings_accountEmail)
		contactUsTitle = view.findViewById(R.id.tvSettings_contactUsTitle)
		contactUsLink = view.findViewById(R.id.tvSettings_contactUsLink)
		privacyPolicyTitle = view.findViewById(R.id.tvSettings_privacyPolicyTitle)
		privacyPolicyLink = view.findViewById(R.id.tvSettings_privacyPolicyLink)
		oldHouseRulesText = view.findViewById(R.id.oldHouseRulesText)
		oldHouseRulesLink = view.findViewById(R.id.oldHouseRulesLink)

		view.findViewById<TextView>(R.id.tvSettings_logout)?.also {
			// Emits an unconfirmed Logout; a blank masked email falls back to "your account" so
			// that render's non-blank check lets the dialog show.
			it.setOnDebounceClickListener {
				presenter.viewStateSubject.onNext(SettingsPresenter.Event.Logout(SettingsPresenter.maskedEmail().takeIf { !it.isBlank() }
					?: "your account", false))
			}
		}

		view.findViewById<TextView>(R.id.tvSettings_help)?.also {
			// The listener ignores hasFocus, so losing focus also calls showHelpSection; moving
			// from help to legal runs showHelpSection and then showLegalSection, so legal wins.
			it.setOnFocusChangeListener { _, hasFocus -> showHelpSection() }
			it.setOnDebounceClickListener {
				showHelpSection()
			}
		}

		// Kept as a field because updateVisibilities hides this menu item when the privacy policy
		// toggle is off.
		legalButton = view.findViewById<TextView>(R.id.tvSettings_legal)?.also {
			it.setOnFocusChangeListener { _, hasFocus ->
				showLegalSection()
			}
			it.setOnDebounceClickListener {
				showLegalSection()
			}
		}


		view.findViewById<TextView>(R.id.tvSettings_account)?.also {
			it.setOnFocusChangeListener { _, hasFocus ->
				showAccountSection()
			}
			it.setOnDebounceClickListener {
				showAccountSection()
			}
		}


		// Kept as a field so onAttach can re-apply the toggle and render can move focus back to it
		// during a test.
		connectionMenuItem = view.findViewById<TextView>(R.id.tvSettings_connection)?.also {
			it.setOnFocusChangeListener { _, hasFocus ->
				showConnectionSection()
			}
			it.setOnDebounceClickListener {
				showConnectionSection()
			}
			it.visibility = if (FeatureToggles.AtvInternetConnectionTab.isEnabled()) View.VISIBLE else View.GONE
		}

		connectionTitle = view.findViewById(R.id.tvSettings_connectionTitle)
		connectionDescription = view.findViewById(R.id.tvSettings_connectionDescription)
		connectionButton = view.findViewById<AppCompatButton>(R.id.tvSettings_connectionButton)?.also {
			it.setOnDebounceClickListener {
				// Only entry point that starts a test; the button is hidden while the status is
				// IN_PROGRESS.
				presenter.startConnectionSpeedTest()
			}
		}

		progressContainer = view.findViewById(R.id.tvSettings_connection_progressContainer)
		progressCount = view.findViewById(R.id.tvSettings_progressCount)
		progressBar = view.findViewById(R.id.tvSettings_progressBar)
		progressStatus = view.findViewById(R.id.tvSettings_progressStatus)

		speedContainer = view.findViewById(R.id.tvSettings_connection_speedContainer)
		connectionSpeedIcon = view.findViewById(R.id.tvSettings_connectionSpeedIcon)
		connectionSpeedCount = view.findViewById(R.id.tvSettings_connectionSpeedCount)

		testsContainer = view.findViewById(R.id.tvSettings_connection_testsContainer)
		testOneIcon = view.findViewById(R.id.tvSettings_testOneIcon)
		testTwoIcon = view.findViewById(R.id.tvSettings_testTwoIcon)
		testThreeIcon = view.findViewById(R.id.tvSettings_testThreeIcon)
		testFourIcon = view.findViewById(R.id.tvSettings_testFourIcon)

		// The toggled views were assigned just above, so this call reaches real views rather than
		// nulls.
		updateVisibilities()

		view.findViewById<TextView>(R.id.tvSettings_version)?.also {
			// Formats the version line from fixed build values plus the device model and
			// manufacturer.
			it.text = OnDemandApp.shared.getString(R.string.settings_help_version, "prod", "6.7.0", 922, Build.MODEL, Build.MANUFACTURER)
		}


		val submenu = view.findViewById<View>(R.id.tvSettings_sub_menu)

		// Start the sub menu shifted left by its start margin and slide it into place
		val marginStart = (submenu.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0
		submenu.translationX = -marginStart.toFloat()

		// Animates from the negative margin to zero with the animator's default duration; a 48px
		// start margin starts at -48 and slides to 0.
		ObjectAnimator.ofFloat(submenu, View.TRANSLATION_X, 0.0f).start()
	}

	override fun render(viewState: SettingsPresenter.Event) {
		when (viewState) {
			is SettingsPresenter.Event.Logout -> {
				// A confirmed logout starts MainTVActivity in a new, cleared task, then finishes the
				// current activity.
				if (viewState.hasConfirmed) {
					// Restart the app
					activity?.also {
						val mainActivity = Intent(it, MainTVActivity::class.java)
						mainActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
						startActivity(mainActivity)
						it.finish()
					}
				} else {
					// Show the dialog
					viewState.userName.takeIf { !it.isBlank() }?.also { userName ->
						resources?.also {
							// The dialog needs a non-blank name and attached resources; the cancel
							// path sends Logout with an empty name, so it ends here without
							// reopening the dialog.
							val title = it.getString(R.string.dialog_title_logout)
							val body = it.getString(R.string.dialog_body_logout, userName)
							val ok = it.getString(R.string.action_ok)
							val cancel = it.getString(R.string.dialog_cancel)
							// The "LogoutDialog" tag routes the button result back into
							// onDialogAction.
							showDialog(title, body, ok, cancel, "LogoutDialog")
						}
					}
				}
			}
			is SettingsPresenter.Event.SpeedTest -> {
				// Once a test has started, move focus to the connection menu item
				connectionContainer?.takeIf { it.visibility == View.VISIBLE && viewState.speedTestState.status != SpeedTestStatus.NONE }?.run {
					// Runs for every non-NONE event, including each progress update, so focus
					// returns to the menu item every time while the panel is showing.
					connectionMenuItem?.requestFocus()
				}

				val status = viewState.speedTestState.status
				val progress = viewState.speedTestState.progress
				val servers = viewState.speedTestState.serverConnections

				when (status) {
					// Idle layout: only the title, description and check button, with every result
					// panel hidden.
					SpeedTestStatus.NONE -> {
						connectionTitle?.setText(R.string.settings_connection_title_default)
						connectionDescription?.setText(R.string.settings_connection_default)
						connectionButton?.setText(R.string.settings_connection_btnCheck)
						connectionButton?.visibility = View.VISIBLE

						progressContainer?.visibility = View.GONE

						speedContainer?.visibility = View.GONE

						testsContainer?.visibility = View.GONE

					}
					// The button is hidden for the whole run, so a new test can't be started until
					// a later status shows it again.
					SpeedTestStatus.IN_PROGRESS -> {
						connectionTitle?.setText(R.string.settings_connection_title_in_progress)
						connectionDescription?.setText(R.string.settings_connection_in_progress)
						connectionButton?.visibility = View.GONE

						updateProgress(progress)
						progressStatus?.setText(R.string.connection_status_testing)

						progressContainer?.visibility = View.VISIBLE

						speedContainer?.visibility = View.GONE

						updateTestIcons(servers)
						testsContainer?.visibility = View.VISIBLE
					}
					// Only FINISHED shows all three panels, with the progress status set to
					// complete.
					SpeedTestStatus.FINISHED -> {
						connectionTitle?.setText(R.string.settings_connection_title_finished)
						connectionDescription?.setText(R.string.settings_connection_finished)
						connectionButton?.setText(R.string.settings_connection_btnCheckAgain)
						connectionButton?.visibility = View.VISIBLE

						updateProgress(progress)
						progressStatus?.setText(R.string.connection_status_complete)

						progressContainer?.visibility = View.VISIBLE

						updateSpeed(viewState.speedTestState)
						speedContainer?.visibility = View.VISIBLE

						updateTestIcons(servers)
						testsContainer?.visibility = View.VISIBLE
					}
					// TIMEOUT and NO_CONNECTION hide the progress panel but still show speed and
					// per-server icons; a null speed is shown as 0.
					SpeedTestStatus.TIMEOUT -> {
						connectionTitle?.setText(R.string.settings_connection_title_timeout)
						connectionDescription?.setText(R.string.settings_connection_timeout)
						connectionButton?.setText(R.string.error_retry)
						connectionButton?.visibility = View.VISIBLE

						progressContainer?.visibility = View.GONE

						updateSpeed(viewState.speedTestState)
						speedContainer?.visibility = View.VISIBLE

						updateTestIcons(servers)
						testsContainer?.visibility = View.VISIBLE
					}
					SpeedTestStatus.NO_CONNECTION -> {
						connectionTitle?.setText(R.string.settings_connection_title_no_connection)
						connectionDescription?.setText(R.string.settings_connection_no_connection)
						connectionButton?.setText(R.string.settings_connection_btnCheckAgain)
						connectionButton?.visibility = View.VISIBLE

						progressContainer?.visibility = View.GONE

						updateSpeed(viewState.speedTestState)
						speedContainer?.visibility = View.VISIBLE

						updateTestIcons(servers)
						testsContainer?.visibility = View.VISIBLE
					}
					// ERROR hides every result panel like NONE, but the button offers a retry.
					SpeedTestStatus.ERROR -> {
						connectionTitle?.setText(R.string.settings_connection_title_error)
						connectionDescription?.setText(R.string.settings_connection_error)
						connectionButton?.setText(R.string.error_retry)
						connectionButton?.visibility = View.VISIBLE

						progressContainer?.visibility = View.GONE

						speedContainer?.visibility = View.GONE

						testsContainer?.visibility = View.GONE
					}
				}

			}
		}
	}

	/**
	 * A null speed counts as 0.0, and 10.0 is the cutoff between the low and high icons. The
	 * pattern prints at most two decimals and no trailing zeros, so 9.456 shows "9.46" with the
	 * low icon and 12.5 shows "12.5" with the high icon.
	 */
	fun updateSpeed(speedTestState: SpeedTestState) {
		val speed: Double = speedTestState.speed ?: 0.0
		val formatter: NumberFormat = DecimalFormat("###.##")
		if (speed < 10.0) {
			connectionSpeedIcon?.setImageResource(R.drawable.ic_speedtest_low)
			connectionSpeedCount?.setText(formatter.format(speed))
		} else {
			connectionSpeedIcon?.setImageResource(R.drawable.ic_speedtest_high)
			connectionSpeedCount?.setText(formatter.format(speed))
		}
	}

	@SuppressLint("SetTextI18n")
	fun updateProgress(progress: Int) {
		// Values outside 0..100 are dropped entirely, and the percentage text is not updated
		// either.
		if (progress < 0 || progress > 100) {
			return
		}
		progressCount?.text = "$progress%"

		// A value below the bar's current one resets the bar to 0 instead of moving back. After a
		// finished run at 100, a new run reporting 5 shows "5%" while the bar stays at 0 until the
		// next higher value.
		if (progress < (progressBar?.progress ?: 0)) {
			progressBar?.clearAnimation()
			progressBar?.progress = 0
			progressBar?.invalidate()
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// API 24+ animates only when the value increases; an equal value is set without
				// animation.
				progressBar?.setProgress(progress, progress > (progressBar?.progress
						?: 0))
			} else {
				progressBar?.progress = progress
			}
		}
	}

	/**
	 * Statuses map to icons by index. Servers past the fourth are ignored, and icons past the end
	 * of the list keep their previous image and visibility. For example, [DONE, ERROR, NONE] gives
	 * icon one done, icon two failed, icon three hidden and icon four unchanged.
	 */
	fun updateTestIcons(servers: ArrayList<SpeedTestState.ServerConnectionStatus>) {
		val icons = listOf(testOneIcon, testTwoIcon, testThreeIcon, testFourIcon)
		servers.forEachIndexed { index, status ->
			icons.getOrNull(index)?.also { icon ->
				val iconRes = when (status) {
					// NONE has no drawable, so the icon is hidden rather than given an image.
					SpeedTestState.ServerConnectionStatus.NONE -> null
					SpeedTestState.ServerConnectionStatus.IN_PROGRESS -> R.drawable.ic_speedtest_progress
					SpeedTestState.ServerConnectionStatus.DONE -> R.drawable.ic_speedtest_done
					SpeedTestState.ServerConnectionStatus.SKIPPED -> R.drawable.ic_speedtest_skipped
					SpeedTestState.ServerConnectionStatus.ERROR -> R.drawable.ic_speedtest_failed
				}
				if (iconRes != null) {
					icon.setImageResource(iconRes)
				}
				icon.visibility = if (iconRes != null) View.VISIBLE else View.GONE
			}
		}
	}

	/**
	 * The contact-us title and link switch together. The privacy policy toggle shows the legal
	 * menu item and the policy rows and hides the old house rules rows, or the reverse, so exactly
	 * one of the two sets is visible.
	 */
	fun updateVisibilities() {
		val showContactUs = FeatureToggles.TvnzShowContactUs.isEnabled()
		contactUsLink?.visibility = if (showContactUs) View.VISIBLE else View.GONE
		contactUsTitle?.visibility = if (showContactUs) View.VISIBLE else View.GONE
		val privacyPolicyUpdate = FeatureToggles.PrivacyPolicyUpdate.isEnabled()
		legalButton?.visibility = if (privacyPolicyUpdate) View.VISIBLE else View.GONE
		privacyPolicyTitle?.visibility = if (privacyPolicyUpdate) View.VISIBLE else View.GONE
		privacyPolicyLink?.visibility = if (privacyPolicyUpdate) View.VISIBLE else View.GONE
		oldHouseRulesText?.visibility = if (privacyPolicyUpdate) View.GONE else View.VISIBLE
		oldHouseRulesLink?.visibility = if (privacyPolicyUpdate) View.GONE else View.VISIBLE
	}

	/**
	 * Each show*Section method makes exactly one of the four containers visible and hides the
	 * other three.
	 */
	fun showHelpSection() {
		legalContainer?.visibility = View.GONE
		helpContainer?.visibility = View.VISIBLE
		accountContainer?.visibility = View.GONE
		connectionContainer?.visibility = View.GONE
	}

	fun showLegalSection() {
		helpContainer?.visibility = View.GONE
		legalContainer?.visibility = View.VISIBLE
		accountContainer?.visibility = View.GONE
		connectionContainer?.visibility = View.GONE
	}

	fun showConnectionSection() {
		// Returns early when the panel is already showing, so the repeated focus and click calls
		// don't push the state again.
		when (connectionContainer?.visibility == View.VISIBLE) {
			true -> return
			else -> {
				// Hands the presenter's current speedTestState back to setSpeedTestState before
				// the container is made visible.
				presenter.setSpeedTestState(presenter.speedTestState)

				legalContainer?.visibility = View.GONE
				helpContainer?.visibility = View.GONE
				connectionContainer?.visibility = View.VISIBLE
				accountContainer?.visibility = View.GONE
			}
		}
	}

	fun showAccountSection() {
		helpContainer?.visibility = View.GONE
		legalContainer?.visibility = View.GONE
		connectionContainer?.visibility = View.GONE
		accountContainer?.visibility = View.VISIBLE
	}

	override fun onDialogAction(action: Int, tag: String) {
		when (tag) {
			"LogoutDialog" -> when (action) {
				// Action 0 confirms: the argument's also block calls userContext.logout before
				// onNext runs, and the confirmed event then makes render restart the app.
				0 -> presenter.viewStateSubject.onNext(SettingsPresenter.Event.Logout(SettingsPresenter.maskedEmail().takeIf { !it.isBlank() }
						?: "your account", true).also {
					OnDemandApp.shared.userContext.logout(false) { }
				})
				else -> presenter.viewStateSubject.onNext(SettingsPresenter.Event.Logout("", false))
			}
			else -> super.onDialogAction(action, tag)
		}
	}
}
