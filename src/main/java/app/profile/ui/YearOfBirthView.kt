/*
 * A year-of-birth step that can put focus on its keyboard.
 */
package app.profile.ui

interface YearOfBirthView {
    fun focusKeyboard()
}
