/*
 * Runs the registration form screen: createContentView inflates the layout, binds every input,
 * attaches validators and listeners, and sets this controller as the view of a fresh
 * RegisterPresenter. The presenter pulls the entered data through getRegistrationInfo and reports
 * back through showLoading, finishLoading and onRegistrationError. Navigation is event driven:
 * while attached, the controller is registered on the default EventBus, and onEvent turns each
 * NavigateEvent into an Intent, optionally finishing the current activity first. previousAge links
 * the year-of-birth field to the terms switch and is carried through saved instance state.
 */
package nz.co.obretor.ondemand.play.ui.userprofiles.register

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat

import adapters.GenderAdapter

import com.welveza.core4.extensions.hideKeyboard
import com.orhanobut.logger.Logger

import touch.TileTouchListener

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.events.NavigateEvent
import nz.co.obretor.ondemand.events.NavigateEvent.Screen
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.play.model.support.RegistrationInfo
import nz.co.obretor.ondemand.play.ui.base.BaseController
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.ui.home.HomeActivity
import nz.co.obretor.ondemand.ui.login.LoginActivity
import nz.co.obretor.ondemand.ui.register.RegisterCompleteActivity
import nz.co.obretor.ondemand.ui.register.RegisterResult
import nz.co.obretor.ondemand.ui.util.SegmentHelper
import nz.co.obretor.ondemand.widget.TextInputWidget

import register.CreateAccountClickListener
import register.FormTouchListener
import register.NeedHelpClickListener
import register.RegisterPresenter
import register.RegisterView
import register.TermsClickableSpan

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RegisterViewController
constructor(args: Bundle) : BaseController(args), RegisterView {

    // All lateinit views are assigned only in createContentView, so touching any of them before
    // the content view exists throws UninitializedPropertyAccessException.
    private lateinit var passwordEdit: TextInputWidget
    private lateinit var firstNameEdit: TextInputWidget
    private lateinit var lastNameEdit: TextInputWidget
    private lateinit var genderSpinner: Spinner
    private lateinit var genderErrorLabel: TextView
    private lateinit var termsSwitch: SwitchCompat
    private lateinit var termsErrorLabel: TextView
    private lateinit var receiveUpdatesSwitch: SwitchCompat
    private lateinit var createAccountButton: Button
    private lateinit var ageEdit: TextInputWidget
    private lateinit var emailEdit: TextInputWidget
    private lateinit var termsLabel: TextView

    // Last year of birth seen when the age field lost focus; it starts at DEFAULT_VALUE (0) until
    // a value is typed.
    private var previousAge = DEFAULT_VALUE
    // Replaced by a new presenter in createContentView; onDestroy detaches this controller from
    // whichever instance is current.
    private var presenter = RegisterPresenter()

    // finishLoading re-enables the button before the error event is posted; onEvent only receives
    // that event while the controller is attached and registered on the bus.
    override fun onRegistrationError() {
        finishLoading()
        OnDemandApp.postEvent(NavigateEvent.forScreen(NavigateEvent.Screen.REGISTER_ERROR))
    }

    // The year of birth is parsed with toInt, so an empty or non-numeric age field throws
    // NumberFormatException; the age must be valid before this is called. Gender is the selected
    // item's text in lowercase, and keepMeLoggedIn is always sent as true.
    override fun getRegistrationInfo(): RegistrationInfo {
        val registrationInfo = RegistrationInfo()
        registrationInfo.email = emailEdit.text
        registrationInfo.password = passwordEdit.text
        registrationInfo.firstName = firstNameEdit.text
        registrationInfo.lastName = lastNameEdit.text
        registrationInfo.yearOfBirth = ageEdit.text.toInt()
        registrationInfo.gender = genderSpinner.selectedItem.toString().lowercase()
        registrationInfo.agreeToTerms = termsSwitch.isChecked
        registrationInfo.keepMeLoggedIn = true
        registrationInfo.signUpToNewsletter = receiveUpdatesSwitch.isChecked
        return registrationInfo
    }

    // Disabling the button stops a second tap from starting another request while the overlay is
    // shown.
    override fun showLoading() {
        showOverlay()
        createAccountButton.isEnabled = false
    }

    // The button is re-enabled only when hideOverlay runs its completion lambda, not immediately.
    override fun finishLoading() {
        hideOverlay() {
            createAccountButton.isEnabled = true
        }
    }

    // Casts the hosting activity; with no activity the cast throws instead of returning null.
    override fun getContext(): Context {
        return activity as Context
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Paired with the unregister in onDetach, so NavigateEvents are handled only between
        // attach and detach.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Cleared before super.onDestroy so the presenter keeps no reference to this controller.
        presenter.view = null
        super.onDestroy()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun onEvent(event: NavigateEvent?) {
        // Each known Screen maps to an Intent; a null event or an unknown screen falls into else,
        // is logged, and leaves the Intent null so nothing is started.
        val destinationClass: Intent?
        when (event?.to) {
            Screen.HOME -> destinationClass = HomeActivity.createIntent(activity, true, false)
            Screen.LOGIN -> destinationClass = Intent(activity, LoginActivity::class.java)
            Screen.REGISTER_ERROR -> destinationClass = RegisterCompleteActivity.createIntent(activity, RegisterResult.GENERIC_ERROR)
            Screen.REGISTER_ERROR_EMAIL_ALLOCATED -> destinationClass = RegisterCompleteActivity.createIntent(activity, RegisterResult.EMAIL_ALLOCATED)
            Screen.REGISTER_ERROR_EMAIL_UNAVAILABLE -> destinationClass = RegisterCompleteActivity.createIntent(activity, RegisterResult.EMAIL_UNAVAILABLE)
            Screen.REGISTRATION_NEED_HELP -> {
                destinationClass = Intent(Intent.ACTION_VIEW)
                destinationClass.data = Uri.parse(activity?.getString(R.string.registration_need_help_url))
            }
            else -> {
                Logger.e("Unhandled destination=" + event?.to)
                destinationClass = null
            }
        }

        // The current activity is finished when bit 4 of flags is set or hasFlagTwo is true, and
        // this happens even when no destination Intent was built.
        if (event != null && ((event.flags and 4) == 4
                || event.hasFlagTwo())
        ) {
            activity?.finish()
        }

        if (destinationClass != null) {
            activity?.let { activity ->
                activity.hideKeyboard()
            }

            // CLEAR_TASK combined with NEW_TASK starts the destination in a fresh task, clearing
            // the existing one so Back cannot return here.
            if (event != null && event.hasFlagEight()) {
                destinationClass.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Extras from the event are copied onto the Intent after the flags, then the activity
            // starts with a slide-from-right transition.
            event?.extras?.let {
                destinationClass.putExtras(it)
            }

            startActivity(destinationClass)
            activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left_light)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // getInt yields 0 when the key is missing, matching DEFAULT_VALUE, so the year-of-birth
        // change check compares against the value from before recreation.
        previousAge = savedInstanceState.getInt("saved_previous_age")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("saved_gender_selection", genderSpinner.selectedItemPosition)
        outState.putInt("saved_previous_age", previousAge)
    }

    @SuppressLint("SetTextI18n")
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_register, container, false)
        // A fresh presenter is created on every content-view build and given this controller as
        // its view.
        presenter = RegisterPresenter()
        presenter.view = this
        SegmentHelper(context, PageType.Register)

        view.findViewById<View>(R.id.fragment_register_form_container).setOnTouchListener(FormTouchListener(view))
        view.findViewById<TextView>(R.id.fragment_register_back).setOnClickListener { _:View? ->  presenter.done()}
        emailEdit = view.findViewById(R.id.fragment_register_email)
        // Email and password are validated when focus leaves the field, while the name fields are
        // validated on every text change.
        emailEdit.setAfterLostFocus { validateEmail() }
        passwordEdit = view.findViewById(R.id.fragment_register_password)
        passwordEdit.setAfterLostFocus { validatePassword() }
        firstNameEdit = view.findViewById(R.id.fragment_register_first_name)
        firstNameEdit.setAfterTextChanged { validateFirstName() }
        lastNameEdit = view.findViewById(R.id.fragment_register_last_name)
        lastNameEdit.setAfterTextChanged { validateLastName() }

        genderSpinner = view.findViewById(R.id.fragment_register_gender)
        // When resources are unavailable the adapter gets an empty array, so the spinner has no
        // options.
        val genderAdapter = GenderAdapter(resources?.getStringArray(R.array.add_profile_gender_selection) ?: emptyArray(), showHint = true)
        genderSpinner.adapter = genderAdapter
        // Focusable in touch mode lets the spinner take focus on tap, which drives the focus
        // listener that recolors the adapter text.
        genderSpinner.isFocusable = true
        genderSpinner.isFocusableInTouchMode = true

        genderSpinner.setOnTouchListener(TileTouchListener(this, genderAdapter))
        genderSpinner.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            genderAdapter.setTextColorWhite(hasFocus)
            genderAdapter.notifyDataSetChanged()
        }
        // The selection listener is attached 200 ms later on the main looper, so any selection
        // callbacks the spinner delivers before then reach no listener.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                genderSpinner.onItemSelectedListener = GenderSelectionListener(genderAdapter, this@RegisterViewController)
            }
        }, 200.toLong())

        genderErrorLabel = view.findViewById(R.id.fragment_register_gender_error)

        ageEdit = view.findViewById(R.id.fragment_register_age)
        // Example: with previousAge 1990, entering 1985 and leaving the field unchecks the terms
        // switch and stores 1985; leaving it again with 1985 changes nothing, and an empty field
        // is ignored.
        ageEdit.setAfterLostFocus {
            val age = ageEdit.text
            if (age.isNotEmpty()) {
                val agePosition = ageEdit.text.toInt()

                // Changing the year of birth requires the terms to be accepted again
                if (agePosition != previousAge) {
                    termsSwitch.isChecked = false
                    previousAge = agePosition
                }
            }
        }

        createAccountButton = view.findViewById(R.id.fragment_register_btn_create_account)
        createAccountButton.setOnClickListener(CreateAccountClickListener(view, this))
        view.findViewById<TextView>(R.id.fragment_register_btn_need_help).setOnClickListener(NeedHelpClickListener)

        termsLabel = view.findViewById(R.id.fragment_register_accept_tos_policies_label)
        val rules = resources?.getString(R.string.register_termsandconditions_rules)
        if (rules != null) {
            val termsLabelTitle = resources?.getString(R.string.register_termsandconditions)
            if (termsLabelTitle != null) {
                val textTerms = String.format(termsLabelTitle, rules)
                val ss = SpannableString(textTerms)

                val rulesStartIndex = textTerms.indexOf(rules)
                ss.setSpan(TermsClickableSpan(this), rulesStartIndex, rulesStartIndex + rules.length, 0)

                termsLabel.text = ss
                // LinkMovementMethod is what passes taps on the label to the ClickableSpan.
                termsLabel.movementMethod = LinkMovementMethod()
            }
        }

        termsSwitch= view.findViewById(R.id.fragment_register_accept_tos_policies)
        termsErrorLabel = view.findViewById(R.id.fragment_register_term_error)

        receiveUpdatesSwitch = view.findViewById(R.id.fragment_register_option_updates)
        return view
    }


    /** Validation Methods **/

    fun validateEmail(): Boolean {
        // The empty check comes first, so a blank field shows the required message rather than the
        // format message; the method returns true when an error was set.
        @StringRes val error = when {
            emailEdit.text.isEmpty() -> R.string.register_emailaddress_required_validation
            !Patterns.EMAIL_ADDRESS.matcher(emailEdit.text).matches() -> R.string.register_emailaddress_format_validation
            else -> null
        }
        emailEdit.setError(error)

        return error != null
    }

    // Returns true when the field is empty, which is exactly when an error message is set.
    fun validateFirstName(): Boolean {
        @StringRes val error = when {
            firstNameEdit.text.isEmpty() -> R.string.register_firstname_validation
            else -> null
        }

        firstNameEdit.setError(error)

        return firstNameEdit.text.isEmpty()
    }

    fun validateLastName(): Boolean {
        @StringRes val error = when {
            lastNameEdit.text.isEmpty() -> R.string.register_lastname_validation
            else -> null
        }

        lastNameEdit.setError(error)

        return lastNameEdit.text.isEmpty()
    }

    // Length must lie in 8..20 inclusive: 0 characters gives the required message, 7 or 21 give
    // the length message, and 8 or 20 clear the error; returns true when an error was set.
    fun validatePassword(): Boolean {
        @StringRes val error: Int? = when {
            passwordEdit.text.isEmpty() -> R.string.register_password_required_validation
            passwordEdit.text.length in 8..20 -> null
            else -> R.string.register_password_length_validation
        }
        passwordEdit.setError(error)

        return error != null
    }

    // Ignores the position argument and reads the spinner's own selectedItemPosition, which a
    // nested class can reach even though genderSpinner is private.
    private class GenderSelectionListener(val adapter: GenderAdapter, val controller: RegisterViewController) : AdapterView.OnItemSelectedListener {
        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            adapter.setSelectedPosition(controller.genderSpinner.selectedItemPosition)
        }

    }

    companion object {
        /**
         * Initial previousAge; restored state falls back to the same 0 when no value was saved.
         */
        const val DEFAULT_VALUE = 0
    }
}
