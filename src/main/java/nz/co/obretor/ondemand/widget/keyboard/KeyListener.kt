package nz.co.obretor.ondemand.widget.keyboard

/**
 * Receives the presses of an on-screen keyboard: the key's first code and its label.
 */
interface KeyListener {
    fun onKey(code: Int, text: CharSequence?)
}
