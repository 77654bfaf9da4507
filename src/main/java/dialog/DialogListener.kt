package dialog

/**
 * Receives the button presses of the dialogs this controller shows: the dialog's code (0 for
 * the primary button, 1 for the secondary, 2 and 3 for the live-episode choices) and its tag.
 */
interface DialogListener {
    fun onDialogAction(action: Int, tag: String)
}
