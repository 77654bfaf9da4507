/*
 * Keeps no form state of its own: edits, focus changes, editor actions and clicks become presenter
 * calls, and render writes the resulting state back to the fields. Text is only pushed either way
 * when it differs, which stops updates from bouncing between the fields and the presenter. A LOGIN
 * action is carried out in render, which calls presenter.onSubmit only for a complete form;
 * LoginSuccess starts MainTVActivity and finishes the current activity.
 */
package nz.co.obretor.ondemand.login

import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import nz.co.obretor.ondemand.MainTVActivity
import nz.co.obretor.ondemand.base.BaseTVController
import nz.co.obretor.ondemand.login.LoginPresenter.ActionType
import nz.co.obretor.ondemand.login.LoginPresenter.FieldType
import nz.co.obretor.ondemand.login.LoginPresenter.ViewState
import nz.co.obretor.ondemand.tv.R

/**
 * Sign-in with e-mail and password, the screen MainTVActivity shows while logged out. The form
 * lives in [LoginPresenter]; a successful sign-in starts the main screen again, which then routes
 * to the profiles or the side navigation.
 */
class LoginController(args: Bundle = Bundle.EMPTY) : BaseTVController<LoginPresenter, ViewState>(args) {

    /**
     * Set in onViewCreated; a render before that would throw UninitializedPropertyAccessException.
     */
    private lateinit var emailInput: EditText
    private lateinit var passwordInput: EditText
    private lateinit var revealButton: Button
    private lateinit var loginButton: Button
    private lateinit var errorView: TextView

    override fun getLayoutResId(): Int = R.layout.controller_login

    override fun createPresenter(args: Bundle): LoginPresenter = LoginPresenter()

    override fun onViewCreated(view: View, savedViewInstanceState: Bundle?) {
        super.onViewCreated(view, savedViewInstanceState)
        emailInput = view.findViewById(R.id.login_email)
        passwordInput = view.findViewById(R.id.login_password)
        revealButton = view.findViewById(R.id.login_reveal)
        loginButton = view.findViewById(R.id.login_submit)
        errorView = view.findViewById(R.id.login_error)

        // setText in render triggers this callback, so comparing first keeps each render from
        // emitting the same text back.
        emailInput.doAfterTextChanged {
            if (it.toString() != presenter.viewState?.email) presenter.emitInputState(email = it.toString())
        }
        passwordInput.doAfterTextChanged {
            if (it.toString() != presenter.viewState?.password) presenter.emitInputState(password = it.toString())
        }
        // Focus only emits NAVIGATE when the field differs from the selected one, so the
        // requestFocus that render performs for NAVIGATE does not emit again.
        emailInput.setOnFocusChangeListener { _, hasFocus -> onFieldFocused(hasFocus, FieldType.EMAIL) }
        passwordInput.setOnFocusChangeListener { _, hasFocus -> onFieldFocused(hasFocus, FieldType.PASSWORD) }
        // Done on the e-mail field moves on to the password; on the password it signs in.
        emailInput.setOnEditorActionListener { _, _, _ ->
            presenter.emitActionState(ActionType.NAVIGATE, FieldType.PASSWORD)
            true
        }
        passwordInput.setOnEditorActionListener { _, _, _ ->
            presenter.emitActionState(ActionType.LOGIN, FieldType.PASSWORD)
            true
        }
        revealButton.setOnClickListener {
            // Toggles: with no state yet the password counts as hidden, so the first click reveals
            // it.
            presenter.emitActionState(ActionType.REVEAL, visiblePassword = presenter.viewState?.visiblePassword != true)
        }
        loginButton.setOnClickListener { presenter.emitActionState(ActionType.LOGIN, FieldType.PASSWORD) }
    }

    private fun onFieldFocused(hasFocus: Boolean, field: FieldType) {
        if (hasFocus && presenter.viewState?.selectedField != field) {
            presenter.emitActionState(ActionType.NAVIGATE, field)
        }
    }

    override fun render(viewState: ViewState) {
        if (emailInput.text.toString() != viewState.email) emailInput.setText(viewState.email)
        if (passwordInput.text.toString() != viewState.password) passwordInput.setText(viewState.password)
        // A null transformation shows the password as plain text.
        passwordInput.transformationMethod = if (viewState.visiblePassword) null else PasswordTransformationMethod.getInstance()
        revealButton.setText(if (viewState.visiblePassword) R.string.login_hide_password else R.string.login_show_password)
        loginButton.isEnabled = viewState.isComplete
        // The loader is shown only for the Loading state.
        setLoaderVisible(0, viewState is ViewState.Loading)

        // Hidden on every render and shown again only by the failure states below.
        errorView.visibility = View.GONE
        when (viewState) {
            is ViewState.ActionState -> when (viewState.actionType) {
                ActionType.NAVIGATE -> (if (viewState.selectedField == FieldType.EMAIL) emailInput else passwordInput).requestFocus()
                // A form that is not complete is not sent.
                ActionType.LOGIN -> if (viewState.isComplete) presenter.onSubmit()
                ActionType.REVEAL -> Unit
            }
            is ViewState.LoginFailure -> showError(R.string.login_error_failed)
            is ViewState.LoginExpired -> showError(R.string.login_error_expired)
            is ViewState.LoginSuccess -> activity?.let {
                // Flags are set to 0, and the current activity is finished, so back does not
                // return to the login screen.
                startActivity(Intent(it, MainTVActivity::class.java).apply { flags = 0 })
                it.finish()
            }
            else -> Unit
        }
    }

    private fun showError(message: Int) {
        errorView.setText(message)
        errorView.visibility = View.VISIBLE
        // After an error, focus goes to the password field.
        passwordInput.requestFocus()
    }
}
