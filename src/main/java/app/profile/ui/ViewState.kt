package app.profile.ui

/**
 * State of one profile step. The step's confirm button is enabled only while the state is valid.
 */
interface ViewState {
    val isValid: Boolean
        get() = true

    fun isEmpty(): Boolean = false
}
