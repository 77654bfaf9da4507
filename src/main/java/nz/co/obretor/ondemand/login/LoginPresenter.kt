/*
 * Drives a two-field e-mail and password sign-in form by pushing immutable view states into
 * viewStateSubject. Each emit method builds the next state from the current one. It copies the
 * e-mail, password, selected field and password visibility, and replaces only what it is given, so
 * the typed values survive every change of state. On first attach the form starts empty with focus
 * on e-mail. Submitting from e-mail moves focus to the password field, and submitting from the
 * password field runs the login call, then the profile fetch, ending in a success, expired or
 * failure state.
 */
package nz.co.obretor.ondemand.login

import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.base.BaseTVPresenter
import nz.co.obretor.ondemand.common.model.LoginResult
import nz.co.obretor.ondemand.play.model.Profile
import nz.co.obretor.ondemand.common.service.ConsumerServiceBroker
import nz.co.obretor.ondemand.common.service.TvnzPlay

class LoginPresenter(consumerBroker: ConsumerServiceBroker = TvnzPlay.CONSUMER_API()) :
        BaseTVPresenter<LoginPresenter.ViewState, LoginPresenter>() {

    /**
     * Broker used for the login and profile calls; when none is passed to the constructor it comes
     * from TvnzPlay.CONSUMER_API().
     */
    private val consumerService: ConsumerServiceBroker = consumerBroker

    /**
     * Every state repeats the same four form values, so whichever state is current, the emit
     * methods can read them and carry them into the next one.
     */
    sealed class ViewState(
            open val email: String,
            open val password: String,
            open val selectedField: FieldType,
            open val visiblePassword: Boolean
    ) {
        private val emailRegex = "^.{1,64}@([^.\\-\\s]+.{1,255}[^.\\-\\s]+)$".toRegex()

        /**
         * The form can be sent once the e-mail looks like an address and a password is typed.
         */
        val isComplete: Boolean
            get() = emailRegex.matches(email) && password.isNotEmpty()

        /**
         * Emitted while the user edits text; focus and password visibility are carried over
         * unchanged.
         */
        data class InputState(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean
        ) : ViewState(email, password, selectedField, visiblePassword)

        /**
         * Carries an ActionType for the view alongside the form values; the presenter itself emits
         * NAVIGATE on first attach and when moving from e-mail to password.
         */
        data class ActionState(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean,
                val actionType: ActionType
        ) : ViewState(email, password, selectedField, visiblePassword)

        /**
         * Pushed before the login request starts, and onSubmit reads the credentials back from it.
         */
        data class Loading(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean
        ) : ViewState(email, password, selectedField, visiblePassword)

        data class LoginExpired(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean
        ) : ViewState(email, password, selectedField, visiblePassword)

        data class LoginSuccess(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean
        ) : ViewState(email, password, selectedField, visiblePassword)

        data class LoginFailure(
                override val email: String,
                override val password: String,
                override val selectedField: FieldType,
                override val visiblePassword: Boolean
        ) : ViewState(email, password, selectedField, visiblePassword)
    }

    enum class FieldType {
        EMAIL,
        PASSWORD
    }
    
    enum class ActionType {
        REVEAL,
        NAVIGATE,
        LOGIN
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * Only the first attach seeds an empty form focused on e-mail; later attaches push nothing and
     * leave the latest state in place.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        if(isFirstAttach)
            viewStateSubject.onNext(ViewState.ActionState("", "", FieldType.EMAIL, false, ActionType.NAVIGATE))
    }

    fun emitLoginFailure() {
        ViewState.LoginFailure(
                requireViewState.email,
                requireViewState.password,
                requireViewState.selectedField,
                requireViewState.visiblePassword
        ).let { viewStateSubject.onNext(it) }
    }

    /**
     * Defaults are read at call time, so emitInputState(email = "x") replaces only the e-mail and
     * keeps the current password.
     */
    fun emitInputState(email: String = requireViewState.email, password: String = requireViewState.password) {
        ViewState.InputState(
                email,
                password,
                requireViewState.selectedField,
                requireViewState.visiblePassword
        ).let { viewStateSubject.onNext(it) }
    }

    /**
     * Omitted arguments keep the current focus and visibility; this path can change the action,
     * focus and visibility but never the typed text.
     */
    fun emitActionState(actionType: ActionType, fieldType: FieldType = requireViewState.selectedField, visiblePassword: Boolean = requireViewState.visiblePassword) {
        ViewState.ActionState(
                requireViewState.email,
                requireViewState.password,
                fieldType,
                visiblePassword,
                actionType
        ).let { viewStateSubject.onNext(it) }
    }

    /**
     * Submitting acts on the selected field: from EMAIL it only moves focus to PASSWORD, and from
     * PASSWORD it starts the login.
     */
    fun onSubmit() {
        when(requireViewState.selectedField) {
            LoginPresenter.FieldType.EMAIL -> emitActionState(ActionType.NAVIGATE, FieldType.PASSWORD)
            LoginPresenter.FieldType.PASSWORD -> {
                viewStateSubject.onNext(ViewState.Loading(
                        requireViewState.email,
                        requireViewState.password,
                        requireViewState.selectedField,
                        requireViewState.visiblePassword))

                // The credentials come from the latest subject value, which is the Loading state
                // just pushed, so they match what the form held at submit.
                subscribeSingle(consumerService.login(viewStateSubject.value!!.email, viewStateSubject.value!!.password), {
                    when (it) {
                        // An allowed login is not yet a success: the profile is fetched and stored
                        // as the current user, and only a verified profile yields LoginSuccess.
                        LoginResult.ALLOWED -> subscribeSingle(consumerService.getProfile(), { profile: Profile ->
                            OnDemandApp.shared.userContext.setCurrentUser(profile)
                            if(profile.verified()) {
                                viewStateSubject.onNext(ViewState.LoginSuccess(
                                        requireViewState.email,
                                        requireViewState.password,
                                        requireViewState.selectedField,
                                        requireViewState.visiblePassword)
                                )
                            } else {
                                emitLoginFailure()
                            }
                        }, {
                            // A failed profile fetch ends in LoginFailure, the same as an
                            // unverified profile; the lambda returns false to subscribeSingle.
                            emitLoginFailure()
                            false
                        })
                        // Expired credentials get their own state, distinct from LoginFailure, and
                        // the form values are kept.
                        LoginResult.EXPIRED -> viewStateSubject.onNext(ViewState.LoginExpired(
                                requireViewState.email,
                                requireViewState.password,
                                requireViewState.selectedField,
                                requireViewState.visiblePassword)
                        )
                        else -> emitLoginFailure()
                    }
                }, {
                    // An error from the login call itself also ends in LoginFailure.
                    emitLoginFailure()
                    false
                })
            }
        }
    }
}
