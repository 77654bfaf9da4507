/*
 * Lets the user edit a first or last name with the on-screen keyboard. The ProfileField.Name
 * arrives in the Bundle under "name"; its class goes to the base controller and the value goes to
 * EnterNamePresenter. Each text change runs the checks in afterTextChanged, which set the
 * presenter's pendingName and push a view state. render then shows the error only for NameExists.
 * newInstance builds a bundle with the two keys the constructor and createPresenter read.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.welveza.core4.extensions.isNotNullOrEmpty
import nz.co.obretor.ondemand.OnDemandApp
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.InputErrorTextView
import nz.co.obretor.ondemand.widget.keyboard.KeyboardInputView
import nz.co.obretor.ondemand.widget.keyboard.NewKeyboardView

/**
 * The "name" entry must be present; the !! throws NullPointerException on a bundle without it.
 */
class EnterNameController(
    args: Bundle
) : BaseProfileFieldController<EnterNamePresenter, EnterNameViewState, ProfileField.Name>(
    args.getParcelable<ProfileField.Name>("name")!!.javaClass,
    args.getCharSequence("button_text"),
    args
) {

    override fun getLayoutResId(): Int = R.layout.controller_enter_name

    /**
     * Assigned in onViewCreated; render reads it, so it must be set before any state is rendered.
     */
    lateinit var errorView: InputErrorTextView

    lateinit var keyboardInput: KeyboardInputView

    override fun createPresenter(args: Bundle): EnterNamePresenter {
        // Reads the same "name" key as the constructor.
        return EnterNamePresenter((args ?: this.args).getParcelable<ProfileField.Name>("name")!!)
    }

    companion object {
        /**
         * Sized for the two entries put below.
         */
        fun newInstance(buttonText: String?, name: ProfileField.Name) = EnterNameController(Bundle(2).apply {
            putCharSequence("button_text", buttonText)
            putParcelable("name", name)
        })
    }

    override fun render(viewState: EnterNameViewState) {
        super.render(viewState)
        // None and Valid both clear the error; only a duplicate name shows it.
        errorView.setError(viewState == EnterNameViewState.NameExists)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Built with the EditProfileName page type on each attach.
        SegmentHelper(view.context, PageType.EditProfileName)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        val keyboard = view.findViewById<NewKeyboardView>(R.id.enterName_keyboard)
        errorView = view.findViewById(R.id.enterName_error)
        keyboardInput = view.findViewById(R.id.enterName_input)
        with(keyboardInput) {

            setHint(
                if (presenter.initialName is ProfileField.FirstName) {
                    R.string.enter_profile_first_name_hint
                } else {
                    R.string.enter_profile_last_name_hint
                }
            )

            setTypeface(blacksans_semibold)

            // Input arrives through the attached keyboard rather than by focusing this field.
            setFocusable(false)

            // The text is set before the watcher is added, so the starting name skips the checks
            // below; the presenter sets its state on first attach instead.
            setText(presenter.initialName.value)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    with(presenter) {

                        val input = text.toString()

                        // Blank input, such as only spaces, gives None and clears pendingName, so
                        // refresh will not write the field.
                        if (input.isBlank()) {
                            viewStateSubject.onNext(EnterNameViewState.None)
                            pendingName = null
                        } else {
                            initialName.let { initialName ->
                                // A changed first name must not match another profile's first name, ignoring case
                                if (
                                    initialName is ProfileField.FirstName
                                    && !input.equals(initialName.value, true)
                                    && OnDemandApp.shared.userContext.consumerProfiles.any {
                                        // Example: editing "Sam" while another profile is "Alex"
                                        // gives NameExists for "alex". "SAM" passes because it
                                        // equals the starting name when case is ignored.
                                        it.firstName.equals(input, true)
                                    }
                                ) {
                                    pendingName = null
                                    viewStateSubject.onNext(EnterNameViewState.NameExists)
                                } else {
                                    // The text is stored as typed, with any surrounding spaces
                                    // kept.
                                    pendingName = input
                                    viewStateSubject.onNext(EnterNameViewState.Valid)
                                }
                            }
                        }

                        // Text is centred when present, and aligned to the start when empty so the
                        // hint reads normally.
                        if (text.isNotNullOrEmpty()) {
                            keyboardInput.gravity = Gravity.CENTER
                        } else {
                            keyboardInput.gravity = Gravity.START
                        }
                    }
                }
            })
        }

        // The keyboard is attached after the watcher, so every key press goes through the checks.
        keyboard.attach(keyboardInput)

        if (!presenter.initialName.value.isNullOrEmpty()) {
            // When there is a starting name, the delete key is preselected.
            keyboard.selectDeleteKey()
        }

        // post queues the focus request on the UI thread, so it runs after the current setup
        // finishes.
        keyboard.post { keyboard.requestFocus() }
    }
}
