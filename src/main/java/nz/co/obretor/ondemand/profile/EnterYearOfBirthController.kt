/*
 * Lets the user enter a year of birth with the on-screen keyboard. createPresenter builds
 * YearOfBirthPresenter from the optional "initial_year" and "is_account_owner" entries that
 * newInstance writes. Each text change sorts the input into Empty, Invalid or Valid against the
 * presenter's minYear and maxYear, and pushes the result. render shows or hides the range error.
 * The first change into a valid state moves focus through focusKeyboard.
 */
package nz.co.obretor.ondemand.profile

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import com.welveza.core4.extensions.isNotNullOrEmpty
import nz.co.obretor.ondemand.common.analytics.SegmentHelper
import nz.co.obretor.ondemand.play.model.PageType
import nz.co.obretor.ondemand.common.util.blacksans_semibold
import nz.co.obretor.ondemand.tv.R
import nz.co.obretor.ondemand.widget.InputErrorTextView
import nz.co.obretor.ondemand.widget.keyboard.KeyboardInputView
import nz.co.obretor.ondemand.widget.keyboard.NewKeyboardView
import app.profile.ui.YearOfBirthView

class EnterYearOfBirthController(
    args: Bundle
) : BaseProfileFieldController<YearOfBirthPresenter, YearOfBirthViewState, ProfileField.YearOfBirth>(ProfileField.YearOfBirth::class.java, args.getCharSequence("button_text"), args),
    YearOfBirthView {

    override fun getLayoutResId(): Int = R.layout.controller_enter_yob

    lateinit var errorView: InputErrorTextView

    override fun createPresenter(args: Bundle): YearOfBirthPresenter {
        // The containsKey check makes an absent year null instead of getInt's default of 0.
        return YearOfBirthPresenter(
            if (args?.containsKey("initial_year") == true) args.getInt("initial_year") else null,
            args?.getBoolean("is_account_owner", false) ?: false
        )
    }

    override fun render(viewState: YearOfBirthViewState) {
        super.render(viewState)
        // Valid and Empty both clear the error. Invalid shows the range, for example 1920 and 2010
        // formatted into year_of_birth_out_of_range.
        when {
            viewState.isValid -> errorView.setError(false)
            viewState == YearOfBirthViewState.Empty -> errorView.setError(false)
            viewState is YearOfBirthViewState.Invalid -> {
                errorView.setError(true)
                errorView.text = errorView.resources?.getString(
                    R.string.year_of_birth_out_of_range,
                    viewState.validYearStart,
                    viewState.validYearEnd
                )
            }
        }
    }

    companion object {
        fun newInstance(
            buttonText: String?,
            initialYear: Int?,
            isAccountOwner: Boolean
        ) = EnterYearOfBirthController(Bundle(3).apply {
            putCharSequence("button_text", buttonText)
            // The year is written only when non-null, which matches the containsKey check in
            // createPresenter.
            initialYear?.let { putInt("initial_year", it) }
            putBoolean("is_account_owner", isAccountOwner)
        })
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        SegmentHelper(view.context, PageType.EditProfileYOB)
    }

    override fun onViewCreated(view: View, savedViewState: Bundle?) {
        super.onViewCreated(view, savedViewState)

        val keyboard = view.findViewById<NewKeyboardView>(R.id.enterYOB_keyboard)
        errorView = view.findViewById(R.id.enterYOB_error)

        val keyboardInput = view.findViewById<KeyboardInputView>(R.id.enterYOB_input)
        with(keyboardInput) {

            // The hint shows maxYear as a sample year.
            setHint(presenter.maxYear.toString())

            // Set before the watcher is added, so the starting year does not pass through the
            // checks below.
            setText(presenter.initialYear?.toString())

            setTypeface(blacksans_semibold)

            setFocusable(false)

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(editable: Editable?) {
                    with(presenter) {

                        val rawInput = text.toString()
                        val input = rawInput
                            .trim()
                        val year = rawInput.toIntOrNull()

                        val newState = when {
                            // Input shorter than four characters, or not a whole number, is Empty
                            // rather than Invalid. Partial input such as "19" therefore shows no
                            // error.
                            input.length < 4 || year == null -> YearOfBirthViewState.Empty

                            // The range includes both ends. With 1920 to 2010, "1899" gives
                            // Invalid(1920, 2010) and "1985" gives Valid(1985).
                            !IntRange(minYear,
                                maxYear
                            ).contains(year) -> {
                                YearOfBirthViewState.Invalid(
                                    minYear,
                                    maxYear
                                )
                            }

                            else -> YearOfBirthViewState.Valid(
                                year
                            )
                        }
                        // Read before onNext replaces the value, so it reflects the state before
                        // this change.
                        val previousValue = viewStateSubject.value is YearOfBirthViewState.Valid

                        viewStateSubject.onNext(newState)

                        // Move focus on once the year first becomes valid
                        if (!previousValue && newState.isValid) {
                            (presenter.view as? YearOfBirthView)?.focusKeyboard()
                        }

                        keyboardInput.gravity = if (text.isNotNullOrEmpty()) {
                            Gravity.CENTER
                        } else {
                            Gravity.START
                        }
                    }
                }
            })
        }

        // The keyboard is attached after the watcher, so every key press goes through the checks.
        keyboard.attach(keyboardInput)

        // This checks the field's actual text, which covers a starting year.
        if (keyboardInput.text.isNotNullOrEmpty()) {
            keyboard.selectDeleteKey()
        }

        keyboard.post { keyboard.requestFocus() }
    }

    override fun focusKeyboard() {
        // Focus goes to the confirm button, posted so it runs after the current UI work.
        confirmButton.post { confirmButton.requestFocus() }
    }
}
