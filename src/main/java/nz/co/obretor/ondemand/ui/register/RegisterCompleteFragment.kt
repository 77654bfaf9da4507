/*
 * Shows the outcome of a registration attempt, built from a RegisterResult and an optional
 * RegistrationInfo that newInstance places in the arguments and onCreate reads back. onViewCreated
 * binds the views, then showResult fills in the title, the body text, up to three buttons and a
 * help link for that result. Button and alert-dialog actions post NavigateEvents through
 * OnDemandApp, retry login with the stored email and password through tryLogin, or call navigate.
 * navigate asks the API client to resend the confirmation email before it posts its event.
 */
package nz.co.obretor.ondemand.ui.register

import a0.MenuSingleObserver
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.os.bundleOf
import b0.MainSchedulers
import c0.Subscription
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.model.PostResult
import nz.co.obretor.ondemand.events.AlertDialogEvent
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.play.model.support.RegistrationInfo
import nz.co.obretor.ondemand.tv.R
import o3.ClickListeners
import z2.ApiClientProvider
import z4.BaseFragment
import java.util.regex.Pattern

class RegisterCompleteFragment : BaseFragment() {
    companion object {
        const val ARG_USER_DTO = "arg_user_dto"
        const val ARG_RESULT = "arg_result"

        /**
         * Both values are stored as Serializable bundle entries. registrationInfo may be null, in
         * which case getEmail falls back to the session user and tryLogin sends the user to the
         * login screen.
         */
        fun newInstance(result: RegisterResult, registrationInfo: RegistrationInfo?): RegisterCompleteFragment {
            return RegisterCompleteFragment().apply {
                arguments = bundleOf(
                        ARG_RESULT to result,
                        ARG_USER_DTO to registrationInfo
                )
            }
        }
    }

    private lateinit var contentView: TextView
    private lateinit var primaryButton: Button
    private var needHelpView: TextView? = null
    private lateinit var result: RegisterResult
    private lateinit var secondaryButton: Button
    private lateinit var tertiaryButton: Button
    private lateinit var titleView: TextView
    private var registrationInfo: RegistrationInfo? = null

    override fun getLayoutResId() = R.layout.fragment_register_complete

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The as? cast turns a missing entry, or one of another type, into null instead of
        // throwing.
        registrationInfo = requireArgs().getSerializable(ARG_USER_DTO) as? RegistrationInfo
        // If the result is missing or has the wrong type, GENERIC_ERROR is used, so showResult
        // always receives a value it can render.
        result = requireArgs().getSerializable(ARG_RESULT) as? RegisterResult ?: RegisterResult.GENERIC_ERROR
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView = view.findViewById(R.id.fragment_register_complete_title)
        contentView = view.findViewById(R.id.fragment_register_complete_content)
        primaryButton = view.findViewById(R.id.fragment_register_complete_btn_one)
        secondaryButton = view.findViewById(R.id.btn_two)
        tertiaryButton = view.findViewById(R.id.fragment_register_complete_btn_three)
        needHelpView = view.findViewById(R.id.fragment_register_complete_btn_need_help)
        // The listener is attached only if the view exists, but several showResult branches
        // dereference needHelpView with !!. The layout must therefore contain this view for those
        // results.
        needHelpView?.setOnClickListener(displayHelpAction)

        // This must run after the lookups above, because showResult writes to the lateinit view
        // fields.
        showResult(result)
    }

    /**
     * Logs in at once on the UI thread, with both shouldPost and shouldVerify set to false.
     */
    private val loginAndDisplayHomeAction = { _: View -> tryLogin(false, false) }
    /**
     * Same immediate login, but with shouldVerify set to true; the flag is passed on to
     * LoginCallback.
     */
    private val tryLoginNonVerifiedUserAction = { _: View -> tryLogin(false, true) }
    private val forgotPasswordAction = { _: View ->
        OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.FORGOT_PASSWORD))
    }
    private val displayLoginAction = { _: View ->
        OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.LOGIN))
    }
    private val backToRegisterAction = { _: View ->
        OnDemandApp.postEvent(NavigateEvent.backToRegister())
    }
    /**
     * Attaches the user bundle to a plain forScreen event. navigate then requests a resent
     * confirmation email before posting it.
     */
    private val resendForGracePeriodEndAction = { _: View ->
        val event = NavigateEvent.forScreen(NavigateEvent.Screen.REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END)
        event.extras = createUserBundle()
        navigate(event)
    }
    /**
     * Builds the event through createNavigateEvent, which also attaches the user bundle.
     */
    private val resendForRegisterAction = { _: View ->
        val event = createNavigateEvent(NavigateEvent.Screen.REGISTER_CONFIRMATION_RESEND_FOR_REGISTER)
        navigate(event)
    }
    private val displayHelpAction = { _: View ->
        OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.LOGIN_NEED_HELP))
    }
    private val navigateToLoginAction = { _: View ->
        OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.LOGIN))
    }

    /**
     * Holds registrationInfo, which may be null, under the key "extra_user_dto".
     */
    private fun createUserBundle(): Bundle {
        return bundleOf("extra_user_dto" to registrationInfo)
    }

    /**
     * Uses the session user only when registrationInfo is null, and returns null if that user is
     * anonymous. When registrationInfo exists but its email is null, the result is null and the
     * session is not consulted.
     */
    private fun getEmail(): String? {
        if (registrationInfo == null) {
            return if (OnDemandApp.shared.sessionManager().currentUser().anonymous) {
                null
            } else {
                OnDemandApp.shared.sessionManager().currentUser().email()
            }
        }
        return registrationInfo?.email
    }

    private fun createNavigateEvent(screen: NavigateEvent.Screen): NavigateEvent {
        return NavigateEvent.create(2, screen, null).apply {
            extras = createUserBundle()
        }
    }

    /**
     * Only the resend button returns true. The two retry branches start a login but still fall
     * through to return false.
     */
    override fun handleAlertDialogEvent(event: AlertDialogEvent?): Boolean {
        when (event?.buttonId) {
            R.id.alert_button_resend_email -> {
                // The two grace-period results pick the grace-period-end resend screen. Any other
                // result, such as EMAIL_ALLOCATED, picks the register resend screen.
                val screen = if (result != RegisterResult.CONFIRMATION_RESENT_FOR_GRACE_PERIOD_ENDED
                        && result != RegisterResult.LOGIN_GRACE_PERIOD_ENDED) {
                    NavigateEvent.Screen.REGISTER_CONFIRMATION_RESEND_FOR_REGISTER
                } else {
                    NavigateEvent.Screen.REGISTER_CONFIRMATION_RESENT_FOR_GRACE_PERIOD_END
                }
                navigate(createNavigateEvent(screen))
                return true
            }
            R.id.alert_button_retry_start_watching -> {
                // shouldPost set to true delays the login by 1000 ms, and shouldVerify keeps its
                // default of false.
                tryLogin(true)
            }
            R.id.alert_button_retry_login -> {
                tryLogin(false, true)
            }
        }
        return false
    }

    /**
     * Each branch sets only the views it uses. Any button a branch leaves alone keeps its layout
     * visibility; for example, CAN_START_WATCHING and GENERIC_ERROR touch only the primary button.
     */
    private fun showResult(registerResult: RegisterResult) {
        when (registerResult) {
            RegisterResult.CAN_START_WATCHING -> {
                titleView.setText(R.string.register_complete_title_success)
                contentView.setText(R.string.register_complete_content_success)

                primaryButton.setText(R.string.lbl_start_watching)
                primaryButton.setOnClickListener(ClickListeners.START_WATCHING)
                primaryButton.visibility = View.VISIBLE
            }
            RegisterResult.EMAIL_ALLOCATED -> {
                titleView.setText(R.string.register_complete_title_error_email_allocated)
                contentView.setText(R.string.register_complete_content_error_email_allocated)

                primaryButton.setText(R.string.lbl_resend_confirmation)
                primaryButton.setOnClickListener(resendForRegisterAction)
                primaryButton.visibility = View.VISIBLE

                secondaryButton.setText(R.string.lbl_done_it_log_me_in)
                secondaryButton.setOnClickListener(navigateToLoginAction)
                secondaryButton.visibility = View.VISIBLE

                tertiaryButton.setText(R.string.lbl_sign_up)
                tertiaryButton.setOnClickListener(backToRegisterAction)
                tertiaryButton.visibility = View.VISIBLE

                needHelpView!!.visibility = View.VISIBLE
            }
            RegisterResult.EMAIL_UNAVAILABLE -> {
                titleView.setText(R.string.register_complete_title_error_email_unavailable)
                contentView.setText(R.string.register_complete_content_error_email_unavailable)

                primaryButton.setText(R.string.return_to_sign_up_form)
                primaryButton.setOnClickListener(backToRegisterAction)
                primaryButton.visibility = View.VISIBLE

                secondaryButton.setText(R.string.login)
                secondaryButton.setOnClickListener(displayLoginAction)
                secondaryButton.visibility = View.VISIBLE

                tertiaryButton.setText(R.string.lbl_forgot_password_no_underline)
                tertiaryButton.visibility = View.VISIBLE
                tertiaryButton.setOnClickListener(forgotPasswordAction)

                needHelpView!!.visibility = View.VISIBLE
            }
            // Both results share the unverified-account screen, which offers a login and a
            // confirmation resend.
            RegisterResult.SUCCESS, RegisterResult.LOGIN_GRACE_PERIOD_ENDED -> {
                titleView.setText(R.string.login_complete_unverified_title)

                // The email from getEmail fills the string's format argument, and getEmail may
                // return null here.
                val content = getString(R.string.login_complete_unverified_content, getEmail())
                contentView.text = content
                // Setting the link colour to the normal text colour keeps the linked addresses
                // from standing out by colour.
                contentView.setLinkTextColor(contentView.currentTextColor)

                // Make bare "www..." addresses in the text clickable
                val urlPattern = Pattern.compile("www[^@]\\S*")
                Linkify.addLinks(contentView, urlPattern, "http://")
                // Without this movement method, taps on the link spans would not open them.
                contentView.movementMethod = LinkMovementMethod.getInstance()

                primaryButton.setText(R.string.lbl_login)
                primaryButton.setOnClickListener(tryLoginNonVerifiedUserAction)
                primaryButton.visibility = View.VISIBLE

                secondaryButton.setText(R.string.lbl_resend_confirmation)
                secondaryButton.setOnClickListener(resendForGracePeriodEndAction)
                secondaryButton.visibility = View.VISIBLE
                needHelpView!!.visibility = View.VISIBLE
            }
            RegisterResult.CONFIRMATION_RESENT_FOR_GRACE_PERIOD_ENDED -> {
                titleView.setText(R.string.reg_confirmation_resent_title)
                contentView.setText(R.string.reg_confirmation_resent_content)

                primaryButton.setText(R.string.lbl_done_it_log_me_in)
                primaryButton.setOnClickListener(loginAndDisplayHomeAction)
                primaryButton.visibility = View.VISIBLE

                // The secondary button is not changed in this branch, so it keeps whatever
                // visibility the layout gives it.
                tertiaryButton.visibility = View.GONE

                needHelpView!!.visibility = View.GONE
            }
            RegisterResult.CONFIRMATION_RESENT_FOR_REGISTER -> {
                titleView.setText(R.string.reg_confirmation_resent_title)
                contentView.setText(R.string.reg_confirmation_resent_content)

                primaryButton.setText(R.string.login)
                primaryButton.setOnClickListener(displayLoginAction)
                primaryButton.visibility = View.VISIBLE

                secondaryButton.setText(R.string.return_to_sign_up_form)
                secondaryButton.setOnClickListener(backToRegisterAction)
                secondaryButton.visibility = View.VISIBLE

                // Only the primary and secondary buttons are used here, so the tertiary button is
                // hidden.
                tertiaryButton.visibility = View.GONE

                needHelpView!!.visibility = View.GONE
            }
            RegisterResult.GENERIC_ERROR -> {
                titleView.setText(R.string.register_complete_title_error)
                contentView.setText(R.string.register_complete_content_error)

                primaryButton.setText(R.string.lbl_try_again)
                primaryButton.setOnClickListener(backToRegisterAction)
                primaryButton.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Requires both the email and the password from registrationInfo; otherwise it posts the LOGIN
     * screen instead. Both flags are passed into LoginCallback together with the email. shouldPost
     * chooses between a delayed start and an immediate one.
     */
    private fun tryLogin(shouldPost: Boolean, shouldVerify: Boolean = false) {
        val email = registrationInfo?.email
        val password = registrationInfo?.password

        if (email != null && password != null) {
            // The loading screen is shown before the login starts, whether that start is immediate
            // or delayed.
            showLoadingScreen()

            val perform = {
                val loginCallback = LoginCallback(this@RegisterCompleteFragment, shouldVerify, shouldPost, email)
                login(email, password, loginCallback)
            }
            if (shouldPost) {
                // A no-argument Handler binds to the calling thread's Looper, and callers reach
                // this from click or dialog callbacks.
                Handler().postDelayed({ perform() }, 1000)
            } else {
                // If getLifecycleActivity returns null, perform is not run.
                getLifecycleActivity()?.runOnUiThread { perform() }
            }
        } else {
            // Without stored credentials, fall back to the login screen
            OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.LOGIN))
        }
    }

    /**
     * Shows the loading screen, then resends the confirmation email before navigating. When
     * getEmail returns null, the event is posted at once and no resend is requested.
     */
    private fun navigate(event: NavigateEvent) {
        showLoadingScreen()
        val email = getEmail()
        if (email == null) {
            OnDemandApp.postEvent(event)
            return
        }

        // Results are observed on the main thread, so the loading screen and the event posting are
        // handled there.
        ApiClientProvider.client().resendConfirmation(email).observeOn(MainSchedulers.mainThread()).subscribe(object : MenuSingleObserver<PostResult>() {
            override fun onSuccess(value: PostResult) {
                dismissLoadingScreen()
                OnDemandApp.postEvent(event)
            }

            // On failure the Throwable itself is posted through OnDemandApp, and the navigation
            // event is not posted.
            override fun onError(error: Throwable) {
                dismissLoadingScreen()
                OnDemandApp.postEvent(error)
            }

            // The subscription handle is not stored anywhere.
            override fun onSubscribe(d: Subscription) {
            }
        })
    }
}
